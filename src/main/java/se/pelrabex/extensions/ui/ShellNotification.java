/*
 * Immutable notification holding a category, a title and a message. Because the constructor is
 * private, it is made only through the static factory, and the shell takes it in through
 * addNotification.
 */
package se.pelrabex.extensions.ui;

public class ShellNotification {
    /**
     * INFO is the only category.
     */
    public enum Category { INFO }

    private final Category category;
    private final String title;
    private final String message;

    private ShellNotification(Category category, String title, String message) {
        this.category = category;
        this.title = title;
        this.message = message;
    }

    /**
     * Passes its arguments through unchecked, so a null title or message is kept as it is.
     */
    public static ShellNotification newShellNotification(Category category, String title, String message) {
        return new ShellNotification(category, title, message);
    }

    public Category getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
