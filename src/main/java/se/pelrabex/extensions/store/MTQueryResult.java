/*
 * Declares a query's outcome, read as an iterator over headers of the requested type.
 */
package se.pelrabex.extensions.store;

public interface MTQueryResult {
    <T> MTIterator<T> getHeaderIterator(Class<T> type);
}
