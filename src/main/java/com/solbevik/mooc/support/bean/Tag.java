package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 课程标签. The filter screen adds a synthetic tag with id -1 for "all".
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1489829337712587315L;

    @SerializedName("id")
    protected long id;

    @SerializedName("name")
    protected String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Equality depends only on id, so the selected tag is still found after the list is
     * reloaded. hashCode must stay in step.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tag tag = (Tag) o;

        if (id != tag.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
