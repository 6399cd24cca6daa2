/*
 * Gives each conversation type a fixed int code, read through getValue(); ONE_2_ONE has 1.
 */
package co.valmera.app.utils;

public class ChatConstants {

    public enum ConversationType {
        ONE_2_ONE(1);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
