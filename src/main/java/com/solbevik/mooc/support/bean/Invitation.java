/*
 * Serializable holder for an invitation's texts, image URL and link.
 */
package com.solbevik.mooc.support.bean;

import java.io.Serializable;

public class Invitation implements Serializable {
    private static final long serialVersionUID = -5286903336314559796L;
    public String title;

    public String content;

    public String imageUrl;

    public String summary;

    public String link;
}
