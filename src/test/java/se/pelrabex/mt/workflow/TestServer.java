package se.pelrabex.mt.workflow;

import galvovan.TestWindows;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;

/** Test glue: logs in to the stand-in server as maria, as the program does, and finds its seed data. */
final class TestServer {
    static final MTStore STORE = TestWindows.login("maria");

    /** Finds the model and makes its workspace the current one. */
    static MTModelHeader model(String title) {
        MTModelHeader model = STORE.getServer().getModels().stream().filter(m -> m.getTitle().equals(title)).findFirst().orElseThrow();
        MTRepository repository = STORE.getServer().getRepositories().stream()
                .filter(r -> r.getRepositoryID() == model.getRepositoryID()).findFirst().orElseThrow();
        repository.setWorkspaceID(model.getWorkspaceID());
        STORE.setCurrentRepository(repository);
        return model;
    }

    static MTUserHeader user(String id) {
        return STORE.getServer().getUsers().stream().filter(u -> u.getUserId().equals(id)).findFirst().orElseThrow();
    }
}
