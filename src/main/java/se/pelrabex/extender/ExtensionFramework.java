package se.pelrabex.extender;

import java.util.ServiceLoader;

import se.pelrabex.extensions.store.MTStore;

/** Finds the extensions on the class path through ServiceLoader. */
public final class ExtensionFramework {
    private static MTStore store;

    private ExtensionFramework() {
    }

    /** The first store provider, loaded once. */
    public static synchronized MTStore getStore() {
        if (store == null) {
            store = getService(MTStore.class);
        }
        return store;
    }

    /** The first provider of the service, or null when there is none. */
    public static <T> T getService(Class<T> service) {
        return ServiceLoader.load(service).findFirst().orElse(null);
    }
}
