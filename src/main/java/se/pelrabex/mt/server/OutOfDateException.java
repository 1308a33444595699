package se.pelrabex.mt.server;

/** Another user saved the object after this copy was loaded. */
public class OutOfDateException extends RemoteChangeException {
    public OutOfDateException(String objectName, String userID, String userFullName, long id, boolean model) {
        super(objectName, userID, userFullName, id, model);
    }
}
