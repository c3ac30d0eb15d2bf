/*
 * Holds a homework answer made of text content and an optional attachment URL, both mapped from
 * JSON. Equality and hashing treat it as a value over both strings.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeAnswer implements Serializable {
    @SerializedName("content")
    protected String content;

    @SerializedName("attachment_url")
    protected String attachmentUrl;

    public HomeAnswer() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public HomeAnswer(String content, String attachmentUrl) {
        this.content = content;
        this.attachmentUrl = attachmentUrl;
    }

    /**
     * Null-safe on both fields: two answers with null content and the same URL are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeAnswer that = (HomeAnswer) o;

        if (attachmentUrl != null ? !attachmentUrl.equals(that.attachmentUrl) : that.attachmentUrl != null)
            return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from content's hash, or 0 for null, then computes 31 times that plus the
        // attachment's hash.
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (attachmentUrl != null ? attachmentUrl.hashCode() : 0);
        return result;
    }
}
