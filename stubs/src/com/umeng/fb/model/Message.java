/* Stand-in for a umeng feedback message: one text the user sent, with the server's time. */
package com.umeng.fb.model;

public class Message {

    public String content;
    /** As the server gives it, e.g. "2015-06-01T10:00:00". */
    public String createdAt;
}
