/*
 * Pairs a participant's display name with the url of their picture; both are set once and only
 * read back.
 */
package co.valmera.app.data.model.chat;

public class Participant {
    private String name;
    private String imageUrl;

    public Participant(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
