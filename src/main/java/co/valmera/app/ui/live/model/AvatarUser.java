/*
 * Describes one avatar user by uid, name and an active flag. Only the background resource can be
 * read or changed after construction.
 */
package co.valmera.app.ui.live.model;

public class AvatarUser {
    private String uid;
    private String name;
    private boolean active;
    /**
     * Stays 0 until setBackgroundRes is called, because the constructor never sets it.
     */
    private int backgroundRes;

    public AvatarUser(String uid, String name, boolean active) {
        this.uid = uid;
        this.name = name;
        this.active = active;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }
}
