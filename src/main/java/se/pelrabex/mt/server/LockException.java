package se.pelrabex.mt.server;

/** Another user holds the object's lock. */
public class LockException extends RemoteChangeException {
    public LockException(String objectName, String userID, String userFullName, long id, boolean model) {
        super(objectName, userID, userFullName, id, model);
    }
}
