/*
 * An ImageIcon loaded from a URL, with no behaviour of its own.
 */
package se.pelrabex.mt.ui.laf;

import java.net.URL;

import javax.swing.ImageIcon;

public class HiDpiIcon extends ImageIcon {
    public HiDpiIcon(URL url) {
        super(url);
    }
}
