/*
 * Reports, as an immutable checked exception, which user changed or locked which object, giving
 * the object's name and ID and whether it is a model. Handlers such as MTRemoteChangeHandler
 * receive it and read each detail through its getters.
 */
package se.pelrabex.extensions.store;

/** Another user changed (type 0) or locked (type 1) an object. */
public class MTRemoteChangeException extends Exception {
    private final int type;
    private final String userID;
    private final String userFullName;
    private final String objectName;
    private final long id;
    private final boolean model;

    /**
     * No message or cause is passed to Exception, so getMessage returns null and callers must use
     * the getters.
     */
    public MTRemoteChangeException(int type, String userID, String userFullName, String objectName, long id, boolean model) {
        this.type = type;
        this.userID = userID;
        this.userFullName = userFullName;
        this.objectName = objectName;
        this.id = id;
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getObjectName() {
        return objectName;
    }

    public long getId() {
        return id;
    }

    public boolean isModel() {
        return model;
    }
}
