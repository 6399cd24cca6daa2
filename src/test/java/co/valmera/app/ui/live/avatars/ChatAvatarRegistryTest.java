/*
 * Checks ChatAvatarRegistry's static registry by reading its private entries list through
 * reflection, clearing it first so that earlier tests leave nothing behind.
 */
package co.valmera.app.ui.live.avatars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.valmera.app.ui.live.model.AvatarGroup;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class ChatAvatarRegistryTest {

    @Test
    public void addUserKeepsOneGroupPerUserWithItsColour() throws Exception {
        // get(null) works because entries is static, and the test keeps the live list, so later
        // calls show through it.
        Field field = ChatAvatarRegistry.class.getDeclaredField("entries");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<AvatarGroup> entries = (List<AvatarGroup>) field.get(null);

        ChatAvatarRegistry.clearAll();
        ChatAvatarRegistry.addUser("u1", "Ann");
        ChatAvatarRegistry.addUser("u2", "Ben");
        ChatAvatarRegistry.addUser("u1", "Ann");

        // Adding u1 again leaves u2 first and u1 last, and u1's group then holds two users.
        assertEquals(Arrays.asList("u2", "u1"), Arrays.asList(entries.get(0).getId(), entries.get(1).getId()));
        AvatarGroup ann = entries.get(1);
        assertEquals(2, ann.getUsers().size());
        int colour = ann.getUsers().get(0).getBackgroundRes();
        assertTrue(Arrays.stream(ChatAvatarRegistry.avatarColors).anyMatch(c -> c == colour));
        // Both of Ann's entries get the same colour, taken from avatarColors.
        assertEquals(colour, ann.getUsers().get(1).getBackgroundRes());

        ChatAvatarRegistry.clearAll();
        assertTrue(entries.isEmpty());
    }
}
