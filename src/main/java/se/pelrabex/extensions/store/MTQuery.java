package se.pelrabex.extensions.store;

import java.util.List;

public interface MTQuery {
    MTQuery models();

    /** Without a selection the query returns every model of the workspace. */
    MTQuery select(List<Long> ids);

    MTQueryResult execute();
}
