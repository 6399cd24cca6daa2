/*
 * Keeps one shared, static list of avatar groups keyed by user id, and gives each group a
 * background drawable picked at random from a fixed palette. addUser either creates a group with a
 * fresh colour, or takes an existing group out, appends a new user entry in that group's colour
 * and puts the group back. clearAll empties the list for every caller at once.
 */
package co.valmera.app.ui.live.avatars;

import co.valmera.app.ui.live.model.AvatarUser;
import co.valmera.app.ui.live.model.AvatarGroup;
import co.jarvis.tpo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatAvatarRegistry {
    /**
     * Shared generator for colour picks; nextInt(6) over the palette gives an index from 0 to 5.
     */
    public static Random random = new Random();
    public static final int[] avatarColors
            = { R.drawable.shape_circle_black,
            R.drawable.shape_circle_blue,
            R.drawable.shape_circle_pink,
            R.drawable.shape_circle_pink_dark,
            R.drawable.shape_circle_yellow,
            R.drawable.shape_circle_red};

    /**
     * Ordered by the most recent addUser call, because a repeated id is removed and re-appended.
     */
    private static List<AvatarGroup> entries = new ArrayList<>();
    /**
     * Linear scan that compares each group's id using equals and returns the first match or -1, so
     * each call costs time in proportion to the number of groups.
     */
    private static int indexOf(final String id) {
        int n = entries.size();
        for (int i = 0; i < n; i++) {
            if (entries.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }


    public static void clearAll(){
        entries.clear();
    }

    // moves the user's group to the end of the list, reusing the group's colour when it has one
    public static void addUser(final String uid, final String name) {
        int i = indexOf(uid);
        AvatarUser au = new AvatarUser(uid, name, false);

        if (i == -1) {
            // Example: nextInt returning 3 selects shape_circle_pink_dark.
            au.setBackgroundRes(avatarColors[random.nextInt(avatarColors.length)]);
            ArrayList<AvatarUser> aus = new ArrayList<>();
            aus.add(au);
            entries.add(new AvatarGroup(uid, aus));
        } else {
            AvatarGroup avatarGroup = entries.remove(i);
            List<AvatarUser> users = avatarGroup.getUsers();
                // The group's first user sets the colour, so later avatars in the group match it;
                // an empty user list falls back to a new random pick.
                if(users.size() > 0) au.setBackgroundRes(users.get(0).getBackgroundRes());
                else au.setBackgroundRes(avatarColors[random.nextInt(avatarColors.length)]);
            users.add(au);
            avatarGroup.setUsers(users);
            entries.add(avatarGroup);
        }
    }
}
