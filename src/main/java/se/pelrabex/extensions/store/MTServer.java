package se.pelrabex.extensions.store;

import java.util.List;

public interface MTServer {
    String getName();

    /** Host of the server's web pages. */
    String getAddress();

    boolean isFoldersEnabled();

    boolean isTemplatesEnabled();

    List<MTUser> getUsers();

    List<MTGroup> getGroups();

    MTFolder getRootFolder();

    /** Every repository but the lite one. */
    List<MTRepository> getRepositories();

    MTRepository createRepository(String title, MTFolder folder, boolean template);

    void removeRepository(MTRepository repository);

    MTFolder createFolder(MTFolder parent, String title);

    void removeFolder(MTFolder folder);

    /** Every model of the server, drafts included. */
    List<MTCompleteModel> getModels();

    MTRepository findLiteRepository();

    /** The draft with that import code, or null. The lite repository's connection must be open. */
    MTCompleteModel findDraft(String code);

    /** Moves the draft to the repository as EDITABLE with the given roles, each null for none. */
    void importDraft(long draftID, MTRepository repository, MTUserHeader maintainer, MTUserHeader reviewer, MTUserHeader approver);
}
