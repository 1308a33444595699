/*
 * Fluent builder that collects the elements, the text painter, the action, the comparator and the
 * action label text, then passes them unchanged to the list's package-private constructor. Fields
 * that are never set stay null, and a null action text makes the list use its default text.
 */
package se.pelrabex.mt.ui.list;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/** Builds a {@link UIDashboardEditableList}: {@code listOf(elements).set…(…).build()}. */
public class UIDashboardEditableListBuilder<T> {
    /**
     * Only read at build time, so each call to build makes a new list from the same elements.
     */
    private final List<T> elements;
    private Function<T, String> elementPainter;
    private Consumer<T> onActionFunction;
    private Comparator<T> comparator;
    private String lblActionText;

    private UIDashboardEditableListBuilder(List<T> elements) {
        this.elements = elements;
    }

    public static <T> UIDashboardEditableListBuilder<T> listOf(List<T> elements) {
        return new UIDashboardEditableListBuilder<>(elements);
    }

    /** The text shown for an element. */
    public UIDashboardEditableListBuilder<T> setElementPainter(Function<T, String> elementPainter) {
        this.elementPainter = elementPainter;
        return this;
    }

    /** Run on an element by a double-click or the action label. */
    public UIDashboardEditableListBuilder<T> setOnActionFunction(Consumer<T> onActionFunction) {
        this.onActionFunction = onActionFunction;
        return this;
    }

    public UIDashboardEditableListBuilder<T> setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
        return this;
    }

    public UIDashboardEditableListBuilder<T> setLblActionText(String lblActionText) {
        this.lblActionText = lblActionText;
        return this;
    }

    public UIDashboardEditableList<T> build() {
        return new UIDashboardEditableList<>(elements, elementPainter, onActionFunction, comparator, lblActionText);
    }
}
