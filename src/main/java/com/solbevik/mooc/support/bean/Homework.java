package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 作业, 挂在章节或小节下. It travels as an intent extra, so it must stay Serializable.
 */
public class Homework implements Serializable {
    private static final long serialVersionUID = 4979285879509574606L;

    /**
     * A primitive long, because callers compare ids with ==.
     */
    @SerializedName("id")
    protected long id;

    /**
     * 作业题目
     */
    @SerializedName("content")
    protected String content;

    @SerializedName("completed")
    protected boolean complete;

    @SerializedName("my_answer")
    protected HomeAnswer myAnswer;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * 已提交的答案, 没有提交过时为 null
     */
    public HomeAnswer getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(HomeAnswer myAnswer) {
        this.myAnswer = myAnswer;
    }
}
