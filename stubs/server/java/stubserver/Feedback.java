// Stand-in backend for the app's tests and tries: one feedback conversation as the server keeps it.
package stubserver;

import java.util.List;

/** The contact (the JSON object's text the app sent) and gender last sent, and the messages' texts, oldest first. */
public record Feedback(String contact, String gender, List<String> messages) {
}
