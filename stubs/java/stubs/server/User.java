// Stand-in for the repository server: its users and groups.
package stubs.server;

import static stubs.server.StubServer.SERVER;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.*;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import se.pelrabex.extensions.store.*;

/** A user of the server with its own server privileges; users are equal by user ID. */
record User(String getUserId, String getFullName, boolean isAdmin, boolean isEnabled, Optional<String> getGlobalID,
        List<ServerPrivilege> privileges) implements MTUser {
    @Override
    public boolean hasServerPrivileges(ServerPrivilege privilege) {
        return privileges.contains(privilege);
    }

    @Override
    public boolean hasPrivilegesInAnyRepository(RepositoryPrivilege privilege) {
        synchronized (SERVER) {
            return isAdmin || SERVER.repositories.stream().flatMap(r -> r.permissionGroups.stream())
                    .anyMatch(g -> g.getPrivileges().contains(privilege) && g.getMembers().contains(this));
        }
    }

    /** A coloured circle with the user's initial. */
    @Override
    public Icon getAvatar24() {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(getUserId.hashCode() % 12 / 12f, .5f, .75f));
        g.fillOval(0, 0, 24, 24);
        g.setColor(Color.WHITE);
        String initial = getUserId.substring(0, 1).toUpperCase();
        g.drawString(initial, 12 - g.getFontMetrics().stringWidth(initial) / 2, 17);
        g.dispose();
        return new ImageIcon(image);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MTUserHeader u && getUserId.equals(u.getUserId());
    }

    @Override
    public int hashCode() {
        return getUserId.hashCode();
    }

    /** A group of the server. */
    record Group(String getTitle, List<MTUser> getMembers) implements MTGroup {
    }

    /** A group given access to a repository. */
    record AccessGroup(String getTitle, List<MTUser> getMembers) implements MTAccessGroup {
    }

    /** A group with privileges in a repository. */
    record PermissionGroup(String getTitle, List<MTUser> getMembers, Set<RepositoryPrivilege> getPrivileges) implements MTPermissionGroup {
    }
}
