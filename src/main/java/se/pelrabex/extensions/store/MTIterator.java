/*
 * Iterator type returned by query results; it adds no members to Iterator.
 */
package se.pelrabex.extensions.store;

import java.util.Iterator;

public interface MTIterator<T> extends Iterator<T> {
}
