/* Stand-in for umeng feedback's conversation: the id under which messages are kept on the server. */
package com.umeng.fb.model;

public class Conversation {

    private final String id;

    public Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
