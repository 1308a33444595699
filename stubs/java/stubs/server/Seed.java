// Stand-in for the repository server: its seed data.
package stubs.server;

import static se.pelrabex.extensions.store.MTUserHeader.ServerPrivilege.*;
import static se.pelrabex.extensions.store.WorkflowState.*;

import java.util.*;

import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import stubs.server.Model.Stored;
import stubs.server.Repo.Folder;
import stubs.server.Repo.Workspace;
import stubs.server.User.AccessGroup;
import stubs.server.User.Group;
import stubs.server.User.PermissionGroup;

/** Users (password = user ID), groups, folders, repositories, models and drafts of the server. */
final class Seed {
    static void fill(StubServer s) {
        User admin = new User("admin", "Ada Admin", true, true, Optional.empty(), List.of(MANAGE_REPOSITORIES, ACCEPT_DRAFTS));
        User maria = new User("maria", "Maria Modeler", false, true, Optional.of("MM-7"), List.of(MANAGE_REPOSITORIES));
        User rolf = new User("rolf", "Rolf Reviewer", false, true, Optional.empty(), List.of());
        User anna = new User("anna", "Anna Approver", false, true, Optional.empty(), List.of());
        s.users.addAll(List.of(admin, maria, rolf, anna, new User("olle", "Olle Old", false, false, Optional.empty(), List.of())));
        Group modelers = new Group("Modelers", List.of(maria, rolf));
        Group approvers = new Group("Approvers", List.of(anna));
        s.groups.addAll(List.of(modelers, approvers));

        Folder operations = new Folder(s.root, "Operations");
        Repo processes = s.repository("Processes", s.root, "maria", false);
        processes.users.addAll(List.of(maria, rolf));
        processes.accessGroups.add(new AccessGroup("Modelers", modelers.getMembers()));
        processes.permissionGroups.add(new PermissionGroup("Approvers", approvers.getMembers(), Set.of(RepositoryPrivilege.MANAGE_USERS)));
        Workspace main = processes.workspaces.get(0);
        Workspace frozen = new Workspace(processes, "Frozen", true);
        Repo quality = s.repository("Quality", operations, "admin", false);
        quality.users.add(anna);
        s.repository("Process template", s.root, "admin", true);

        Workspace drafts = s.lite.workspaces.get(0);
        Stored travel, purchasing, hiring, onboarding, invoicing;
        s.models.addAll(List.of(
                new Stored(main, "Order handling", EDITABLE, maria, rolf, anna)
                        .log(maria, "First version of the order flow", NEW, 10).log(maria, "", EDITABLE, 9),
                new Stored(main, "Complaints", UNDER_REVIEW, maria, rolf, anna).log(maria, "Ready for review", UNDER_REVIEW, 3),
                new Stored(main, "Payroll", UNDER_APPROVAL, maria, rolf, anna)
                        .log(maria, "Please review", UNDER_REVIEW, 6).log(rolf, "Looks good", UNDER_APPROVAL, 2),
                travel = new Stored(main, "Travel", APPROVED, maria, null, null)
                        .log(maria, "", EDITABLE, 20).log(maria, "Approved for use", APPROVED, 15),
                new Stored(main, "Recruiting", NEW, maria, null, null).log(maria, "New model", NEW, 1),
                purchasing = new Stored(main, "Purchasing", EDITABLE, maria, rolf, anna)
                        .log(maria, "Purchase steps drafted", EDITABLE, 4).log(rolf, "", EDITABLE, 1),
                hiring = new Stored(main, "Hiring", APPROVED, maria, rolf, anna)
                        .log(rolf, "Reviewed", UNDER_APPROVAL, 12).log(anna, "Approved", APPROVED, 11),
                new Stored(frozen, "Archive list", EDITABLE, maria, rolf, anna).log(maria, "Frozen copy", EDITABLE, 30),
                new Stored(quality.workspaces.get(0), "Audit", UNDER_REVISION, anna, rolf, anna)
                        .log(anna, "Approved", APPROVED, 40).log(anna, "Yearly revision", UNDER_REVISION, 5),
                onboarding = new Stored(drafts, "Onboarding", NEW, null, null, null).log(maria, "Sent in for import", NEW, 2),
                invoicing = new Stored(drafts, "Invoicing", NEW, null, null, null).log(anna, "", NEW, 1)));
        travel.revisionLocked = true;
        hiring.revisionLocked = true;
        purchasing.holder = rolf;
        hiring.holder = rolf;
        onboarding.code = "ONB-1";
        invoicing.code = "INV-2";
    }
}
