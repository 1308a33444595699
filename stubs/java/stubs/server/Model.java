// Stand-in for the repository server: models as the server keeps them and the copies it hands out.
package stubs.server;

import static stubs.server.StubServer.SERVER;

import java.util.*;

import se.pelrabex.extensions.store.*;
import se.pelrabex.mt.server.LockException;
import se.pelrabex.mt.server.OutOfDateException;

/** A copy of a model: its own state and loaded version until saved, the rest read from the server's record. */
class Model implements MTCompleteModel {
    private final Stored record;
    private WorkflowState state;
    private long version;

    Model(Stored record) {
        this.record = record;
        state = record.state;
        version = record.version;
    }

    @Override
    public long getID() {
        return record.id;
    }

    @Override
    public String getTitle() {
        return record.title;
    }

    @Override
    public String getTitle(MTLanguage language) {
        return record.title;
    }

    @Override
    public long getRepositoryID() {
        return record.workspace.repository.id;
    }

    @Override
    public String getRepositoryTitle() {
        return record.workspace.repository.title;
    }

    @Override
    public long getWorkspaceID() {
        return record.workspace.id;
    }

    @Override
    public String getWorkspaceTitle() {
        return record.workspace.title;
    }

    @Override
    public MTCompleteModel load() {
        synchronized (SERVER) {
            return new Model(record);
        }
    }

    @Override
    public WorkflowState getWorkflowState() {
        return state;
    }

    @Override
    public void setWorkflowState(WorkflowState state) {
        this.state = state;
    }

    @Override
    public List<MTUserHeader> getMaintainers() {
        return record.maintainers;
    }

    @Override
    public List<MTUserHeader> getReviewers() {
        return record.reviewers;
    }

    @Override
    public List<MTUserHeader> getApprovers() {
        return record.approvers;
    }

    @Override
    public List<MTRevisionLogEntry> getRevisionLog() {
        return StubServer.copy(record.log);
    }

    @Override
    public boolean isRevisionLocked() {
        return record.revisionLocked;
    }

    @Override
    public void save() {
        synchronized (SERVER) {
            User holder = record.holder;
            if (holder != null && !holder.equals(SERVER.user())) {
                throw new RuntimeException(new LockException(record.title, holder.getUserId(), holder.getFullName(), record.id, true));
            }
            if (record.version > version) {
                User saver = record.saver;
                throw new RuntimeException(new OutOfDateException(record.title, saver.getUserId(), saver.getFullName(), record.id, true));
            }
            record.state = state;
            record.saver = SERVER.user();
            version = ++record.version;
        }
    }

    @Override
    public MTRevisionOperation createRevision() {
        return operation(WorkflowState.EDITABLE);
    }

    @Override
    public MTRevisionOperation lockRevision() {
        return operation(WorkflowState.APPROVED);
    }

    @Override
    public MTRevisionOperation changeRevision() {
        return operation(null);
    }

    @Override
    public void releaseLock() {
        synchronized (SERVER) {
            if (Objects.equals(record.holder, SERVER.user())) {
                record.holder = null;
            }
        }
    }

    /** Logs in the current user's name; with a state, moves there (locking the revision if APPROVED) and frees the lock. */
    private MTRevisionOperation operation(WorkflowState to) {
        return new MTRevisionOperation() {
            @Override
            public boolean hasLocks() {
                synchronized (SERVER) {
                    if (record.holder == null) {
                        record.holder = SERVER.user();
                    }
                    return record.holder.equals(SERVER.user());
                }
            }

            @Override
            public void performOperation(String message) {
                synchronized (SERVER) {
                    if (to != null) {
                        record.state = to;
                        record.revisionLocked = to == WorkflowState.APPROVED;
                        record.holder = null;
                    }
                    record.saver = SERVER.user();
                    record.log.add(new Entry(record.saver, message, record.state.name(), new Date()));
                    state = record.state;
                    version = ++record.version;
                }
            }
        };
    }

    /** The server's record of a model. */
    static class Stored {
        final long id = StubServer.next();
        final String title;
        final List<MTRevisionLogEntry> log = new ArrayList<>();
        Repo.Workspace workspace;
        WorkflowState state;
        List<MTUserHeader> maintainers;
        List<MTUserHeader> reviewers;
        List<MTUserHeader> approvers;
        boolean revisionLocked;
        /** The user holding the lock, and the one who saved last. */
        User holder;
        User saver;
        long version;
        /** Import code of a draft. */
        String code;

        Stored(Repo.Workspace workspace, String title, WorkflowState state, User maintainer, User reviewer, User approver) {
            this.workspace = workspace;
            this.title = title;
            this.state = state;
            maintainers = role(maintainer);
            reviewers = role(reviewer);
            approvers = role(approver);
        }

        /** The user alone, or nobody for null. */
        static List<MTUserHeader> role(MTUserHeader user) {
            return user == null ? List.of() : List.of(user);
        }

        /** Logs a seed entry written days ago; its author becomes the last saver. */
        Stored log(User user, String message, WorkflowState state, int daysAgo) {
            log.add(new Entry(user, message, state.name(), new Date(System.currentTimeMillis() - daysAgo * 86_400_000L)));
            saver = user;
            return this;
        }
    }

    /** A revision log entry. */
    record Entry(MTUserHeader getUser, String getMessage, String getWorkflowState, Date getTimestamp) implements MTRevisionLogEntry {
    }
}
