package se.pelrabex.extensions.store;

/** A group given access to a repository. */
public interface MTAccessGroup extends MTGroup {
}
