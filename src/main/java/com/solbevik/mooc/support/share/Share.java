/*
 * Plain holder for one share request: target platform, title, body text, image URL and link. The
 * constructor sets every field, and only the platform can be changed later, so the same content
 * can be retargeted.
 */
package com.solbevik.mooc.support.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 一次分享的内容：目标平台、标题、正文、图片地址和链接
 */
public class Share {

    private SHARE_MEDIA media;
    private String title;
    private String content;
    private String imageUrl;
    private String link;

    public Share(SHARE_MEDIA media, String title, String content, String imageUrl, String link) {
        this.media = media;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public void setMedia(SHARE_MEDIA media) {
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
