// Stand-in backend for the app's tests and tries: one SMS the server would have sent (none is sent).
package stubserver;

/** A verification SMS: the mobile, the code's purpose (register | forget_password | binding_mobile), the code and the text. */
public record Message(String mobile, String type, String code, String text) {
}
