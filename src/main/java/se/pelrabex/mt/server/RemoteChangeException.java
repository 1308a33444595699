/*
 * Base of the lock and out-of-date exceptions. It records the object's name, the user's ID and
 * full name, the object's ID and whether the object is a model.
 */
package se.pelrabex.mt.server;

/** Another user holds or changed an object on the server. */
public abstract class RemoteChangeException extends Exception {
    private final String objectName;
    private final String userID;
    private final String userFullName;
    private final long id;
    private final boolean model;

    protected RemoteChangeException(String objectName, String userID, String userFullName, long id, boolean model) {
        // The message joins the name and the full name; for example, object Orders and user Full
        // Name give "Orders (Full Name)".
        super(objectName + " (" + userFullName + ")");
        this.objectName = objectName;
        this.userID = userID;
        this.userFullName = userFullName;
        this.id = id;
        this.model = model;
    }

    /**
     * Returns the stored name whatever languageID is passed.
     */
    public String getObjectName(String languageID) {
        return objectName;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public long getId() {
        return id;
    }

    public boolean isModel() {
        return model;
    }
}
