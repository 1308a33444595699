/*
 * Holds one bundle of the UI components' texts, loaded once when the class is first used, and
 * looks texts up by key.
 */
package se.pelrabex.mt.ui.internal;

import java.util.ResourceBundle;

/** The texts of the ui components. */
public final class UIBabel {
    private static final UIBabel INSTANCE = new UIBabel();
    private final ResourceBundle bundle = ResourceBundle.getBundle("se.pelrabex.mt.ui.internal.uibabel");

    public static UIBabel getInstance() {
        return INSTANCE;
    }

    /**
     * ResourceBundle throws MissingResourceException for an unknown key.
     */
    public String getString(String key) {
        return bundle.getString(key);
    }
}
