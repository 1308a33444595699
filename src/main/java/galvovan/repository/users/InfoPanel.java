package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Font;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Base of the editor's panels: a title over rows of "label: value".
 */
class InfoPanel extends JPanel {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    InfoPanel(String title) {
        super(new MigLayout("wrap 2", "[][grow]"));
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
        add(label, "span, gapbottom 10");
    }

    static String text(String key) {
        return langBundle.getString("ServerUsersEditor." + key);
    }

    /**
     * Adds a row of the key's text and the value.
     */
    void row(String key, String value) {
        add(new JLabel(text(key) + ":"));
        add(new JLabel(value));
    }

    void row(String key, boolean value) {
        row(key, text(value ? "yes" : "no"));
    }

    /**
     * Adds a row listing the items, each as the function names it.
     */
    <T> void row(String key, Collection<? extends T> items, Function<T, String> name) {
        row(key, items.stream().map(name).collect(Collectors.joining(", ")));
    }
}
