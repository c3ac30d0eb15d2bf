/*
 * A Vu that also accepts a section title and a list of items of type T to display.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import com.solbevik.mooc.ui.basic.Vu;

import java.util.List;

public interface HomePageViewHolder<T> extends Vu {

    public void setTitle(String title);

    public void setData(List<T> data);

}
