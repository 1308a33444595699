package se.pelrabex.mt.workflow;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/** A draft found by its import code, with its title in one language. */
public class Draft {
    private final long id;
    private final String title;

    public Draft(MTCompleteModel model, MTLanguage language) {
        id = model.getID();
        title = model.getTitle(language);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
