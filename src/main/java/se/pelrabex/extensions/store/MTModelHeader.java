package se.pelrabex.extensions.store;

public interface MTModelHeader extends ModelReference {
    /** A fresh copy of the model from the server. */
    MTCompleteModel load();
}
