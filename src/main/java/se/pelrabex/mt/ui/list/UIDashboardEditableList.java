/*
 * Panel with a bold title label above a scrolling list and a bold action label below it. Elements
 * stay sorted because each one is inserted at its place by the comparator. A double-click on a
 * row, or a release on the action label, hands an element to the action consumer. A colour map
 * decides the colours: setColorMap applies it to the panel's parts, and the cell renderer asks it
 * again for each row.
 */
package se.pelrabex.mt.ui.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.pelrabex.mt.ui.internal.UIBabel;

/**
 * A titled list of elements kept sorted, with an action run on an element by a double-click or
 * by the action label below the list. Built by {@link UIDashboardEditableListBuilder}.
 */
public class UIDashboardEditableList<T> extends JPanel {
    /** The areas the colour map colours. */
    public enum ColorArea {
        BASE_BG, TITLE_BG, ACTION_BG, ADD_BG, REMOVE_BG, EVEN_ROW_BG, ODD_ROW_BG, SELECTED_ROW_BG,
        HOVER_ROW_BG, SELECTED_ROW_FG, HOVER_ROW_FG, ACTION_FG, TITLE_FG, ADD_FG, EVEN_ROW_FG,
        ODD_ROW_FG, SCROLL_THUMB, BORDER, DISABLED_TEXT_FG, INPUT_BORDER
    }

    /**
     * The model is the only store of elements; the list view and getElements both read from it.
     */
    private final DefaultListModel<T> model = new DefaultListModel<>();
    private final JList<T> list = new JList<>(model);
    private final JLabel lblTitle = new JLabel();
    private final JLabel lblAction;
    private final Comparator<T> comparator;
    /**
     * Until setColorMap is called, every area maps to null.
     */
    private Function<ColorArea, Color> colorMap = area -> null;

    UIDashboardEditableList(List<T> elements, Function<T, String> painter, Consumer<T> action,
            Comparator<T> comparator, String actionText) {
        super(new BorderLayout());
        this.comparator = comparator;
        // Without a given text, the label takes the localized default from UIBabel.
        lblAction = new JLabel(actionText != null ? actionText : UIBabel.getInstance().getString("UIDashboardEditableList.open"));

        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        // One shared default renderer draws each row with the painter's text. Focus is passed as
        // false, and the renderer's border is then replaced by padding.
        list.setCellRenderer((l, element, index, selected, focus) -> {
            JComponent c = (JComponent) renderer.getListCellRendererComponent(l, painter.apply(element), index, selected, false);
            boolean even = index % 2 == 0;
            // The parity of the row index picks the even or odd colours; a selected row uses the
            // selected colours instead.
            c.setBackground(colorMap.apply(selected ? ColorArea.SELECTED_ROW_BG : even ? ColorArea.EVEN_ROW_BG : ColorArea.ODD_ROW_BG));
            c.setForeground(colorMap.apply(selected ? ColorArea.SELECTED_ROW_FG : even ? ColorArea.EVEN_ROW_FG : ColorArea.ODD_ROW_FG));
            c.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
            return c;
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint();
                int index = list.locationToIndex(p);
                // locationToIndex gives the nearest row even for a click below the last one, so
                // the cell bounds check limits the action to clicks on a row.
                if (e.getClickCount() == 2 && index >= 0 && list.getCellBounds(index, index).contains(p)) {
                    action.accept(model.get(index));
                }
            }
        });
        lblAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Acts only when a row is selected; with no selection, the release does nothing.
                if (list.getSelectedValue() != null) {
                    action.accept(list.getSelectedValue());
                }
            }
        });
        lblAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        for (JLabel label : new JLabel[]{lblTitle, lblAction}) {
            label.setOpaque(true);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        }
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(lblTitle, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(lblAction, BorderLayout.SOUTH);
        // Elements are added one by one through addElement, so their given order does not matter
        // and the given list is not kept.
        elements.forEach(this::addElement);
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }

    public void setActionText(String text) {
        lblAction.setText(text);
    }

    public void setColorMap(Function<ColorArea, Color> colorMap) {
        this.colorMap = colorMap;
        setBorder(BorderFactory.createLineBorder(colorMap.apply(ColorArea.BORDER)));
        lblTitle.setBackground(colorMap.apply(ColorArea.TITLE_BG));
        lblTitle.setForeground(colorMap.apply(ColorArea.TITLE_FG));
        lblAction.setBackground(colorMap.apply(ColorArea.ACTION_BG));
        lblAction.setForeground(colorMap.apply(ColorArea.ACTION_FG));
        list.setBackground(colorMap.apply(ColorArea.BASE_BG));
        // The list's parent is the scroll pane's viewport, which is coloured too so the space
        // under the last row matches.
        list.getParent().setBackground(colorMap.apply(ColorArea.BASE_BG));
        repaint();
    }

    public void clear() {
        model.clear();
    }

    /** Inserts the element at its place in the comparator's order. */
    public void addElement(T element) {
        int index = 0;
        // Scans past every element not greater than the new one, so equal elements stay in the
        // order they were added. For example, adding 3 to [1, 3, 5] stops at index 2 and gives [1,
        // 3, 3, 5].
        while (index < model.size() && comparator.compare(model.get(index), element) <= 0) {
            index++;
        }
        model.add(index, element);
    }

    public void removeElement(T element) {
        // Removes the first element equal to the given one by equals; if there is none, nothing
        // happens.
        model.removeElement(element);
    }

    /** A copy of the elements, in order. */
    public List<T> getElements() {
        // Collections.list copies the model's enumeration into a new ArrayList, so changes to the
        // result leave the list untouched.
        return Collections.list(model.elements());
    }
}
