package se.pelrabex.mt.tools;

import java.net.URL;

public final class URLS {
    private URLS() {
    }

    /** Resolves "icon:t24/x.png" to the class path resource icons/t24/x.png. */
    public static URL createURL(String spec) {
        return URLS.class.getClassLoader().getResource(spec.replaceFirst("^icon:", "icons/"));
    }
}
