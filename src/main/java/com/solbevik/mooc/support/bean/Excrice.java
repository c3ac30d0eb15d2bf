/*
 * One exercise question with its type, title, options, correct value and explanation. It keeps two
 * selection slots: selected, which is mapped to JSON, and tmpSelect, a working choice. Both start
 * at -1. Equality compares every field, including both selections. The hash leaves the selections
 * out, so changing a selection can change equality but never the hash.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Excrice implements Serializable {
    @SerializedName("type")
    protected String type;

    @SerializedName("title")
    protected String title;

    @SerializedName("options")
    protected List<String> options;

    @SerializedName("correct")
    protected int correct;

    @SerializedName("answer_explanation")
    protected String explanation;

    /**
     * Kept at -1 by Gson when the key is absent, because the no-arg constructor runs the
     * initializer.
     */
    @SerializedName("selected")
    protected int selected = -1;

    /**
     * Not transient and not annotated, so Gson reads and writes it under its field name and Java
     * serialization includes it.
     */
    protected int tmpSelect = -1;

    public Excrice() {

    }

    public Excrice(String type, String title, List<String> options, int correct, String explanation, int selected, int tmpSelect) {
        this.type = type;
        this.title = title;
        this.options = options;
        this.correct = correct;
        this.explanation = explanation;
        this.selected = selected;
        this.tmpSelect = tmpSelect;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getTmpSelected() {
        return tmpSelect;
    }

    /**
     * Writes tmpSelect, not selected; the parameter name only echoes the getter.
     */
    public void setTmpSelected(int selected) {
        this.tmpSelect = selected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Excrice excrice = (Excrice) o;

        // Selections take part here, so the same question with different answers is not equal.
        if (correct != excrice.correct) return false;
        if (selected != excrice.selected) return false;
        if (tmpSelect != excrice.tmpSelect) return false;
        if (explanation != null ? !explanation.equals(excrice.explanation) : excrice.explanation != null)
            return false;
        if (options != null ? !options.equals(excrice.options) : excrice.options != null)
            return false;
        if (title != null ? !title.equals(excrice.title) : excrice.title != null) return false;
        if (type != null ? !type.equals(excrice.type) : excrice.type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines type, title, options, correct and explanation with the usual multiply-by-31
        // scheme. Omitting the selections still agrees with equals, since equal objects share
        // these fields.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (options != null ? options.hashCode() : 0);
        result = 31 * result + correct;
        result = 31 * result + (explanation != null ? explanation.hashCode() : 0);
        return result;
    }
}
