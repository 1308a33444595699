package se.pelrabex.mt.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A plain document that holds at most max characters; the rest of an insert is cut off. */
public class UIBoundedPlainDocument extends PlainDocument {
    private final int max;

    public UIBoundedPlainDocument(int max) {
        this.max = max;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        int room = max - getLength();
        if (str != null && room > 0) {
            super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
        }
    }
}
