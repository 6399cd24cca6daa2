/*
 * Groups avatar users under a fixed id. Unlike the id, the user list can be swapped out later
 * through setUsers.
 */
package co.valmera.app.ui.live.model;

import java.util.List;

public class AvatarGroup {
    private String id;
    private List<AvatarUser> users;

    public AvatarGroup(String id, List<AvatarUser> users) {
        this.id = id;
        this.users = users;
    }

    public String getId() {
        return id;
    }

    public List<AvatarUser> getUsers() {
        return users;
    }

    /**
     * Replaces the list reference only; the previous list itself is left unchanged.
     */
    public void setUsers(List<AvatarUser> users) {
        this.users = users;
    }
}
