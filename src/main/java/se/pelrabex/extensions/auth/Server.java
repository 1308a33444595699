/*
 * Holds a server's fixed name and a login that can be set after construction. The user and
 * password fields stay null until their setters are called, and each setter replaces the previous
 * value.
 */
package se.pelrabex.extensions.auth;

/** A repository server and the login used for it. */
public class Server {
    private final String name;
    private String user;
    private String password;

    public Server(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
