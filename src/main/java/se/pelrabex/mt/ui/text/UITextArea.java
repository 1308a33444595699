package se.pelrabex.mt.ui.text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

public class UITextArea extends JTextArea {
    /** Puts the placeholder in as the text while the area is empty and has no focus. */
    public void setPlaceholder(String placeholder) {
        setText(placeholder);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (getText().equals(placeholder)) {
                    setText("");
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (getText().isEmpty()) {
                    setText(placeholder);
                }
            }
        });
    }
}
