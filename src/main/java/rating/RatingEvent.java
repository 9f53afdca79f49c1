package rating;

/**
 * Posted on the app's event bus when a feature makes a rating prompt due. request is that
 * feature's flag (1 chats, 2 calls, 4 sensitive album, 8 location), as AppRatingHelper.showRating
 * takes it.
 */
public class RatingEvent {
    public final int request;

    public RatingEvent(int request) {
        this.request = request;
    }
}
