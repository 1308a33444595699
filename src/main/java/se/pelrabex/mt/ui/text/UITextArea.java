package se.pelrabex.mt.ui.text;

import javax.swing.JTextArea;

public class UITextArea extends JTextArea {
    /** Puts the placeholder in as the text, to be selected and typed over. */
    public void setPlaceholder(String placeholder) {
        setText(placeholder);
    }
}
