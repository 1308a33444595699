/*
 * Declares a language known by its ID, which models use to pick a title.
 */
package se.pelrabex.extensions.store;

public interface MTLanguage {
    String getID();
}
