/*
 * Wraps a model's data and builds a handler that turns server errors into dialogs. A remote change
 * error shows a localized warning naming the object and the user, and any other error shows its
 * cause. The language bundle is fetched once, when the handler is built, and the dialogs use that
 * bundle later.
 */
package se.pelrabex.mt.shell.modeling;

import galvovan.language.Babel;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTRemoteChangeException;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;

/** A model opened for modeling. */
public class ModelingModel {
    private final MTCompleteModel modelData;

    public ModelingModel(MTCompleteModel modelData) {
        this.modelData = modelData;
    }

    public MTCompleteModel getModelData() {
        return modelData;
    }

    /** Tells the user in a dialog who locked or changed what, or what went wrong. */
    public MTRemoteChangeHandler getDefaultErrorHandler() {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        return new MTRemoteChangeHandler() {
            @Override
            public void remoteChangeException(MTRemoteChangeException ex) {
                // Only type 1 selects the locked text, and every other type gets the out-of-date
                // text. Both patterns take the object name as {0} and the user's full name as {1}.
                String key = ex.getType() == 1 ? "ModelingModel.locked" : "ModelingModel.outOfDate";
                // With a null parent, JOptionPane places the dialog over its default frame instead
                // of a given window.
                JOptionPane.showMessageDialog(null,
                        MessageFormat.format(langBundle.getString(key), ex.getObjectName(), ex.getUserFullName()),
                        langBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            }

            @Override
            public void unknownError(Throwable t) {
                // Shows the wrapped cause when there is one, otherwise the throwable itself,
                // through its toString.
                JOptionPane.showMessageDialog(null, String.valueOf(t.getCause() != null ? t.getCause() : t),
                        langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        };
    }
}
