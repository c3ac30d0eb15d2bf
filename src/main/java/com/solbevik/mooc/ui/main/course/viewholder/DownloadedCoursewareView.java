/*
 * Screen for managing downloaded courseware as a Vu. init inflates the layout and binds its views,
 * and the setters fill the title, course name and list adapter. Other setters reflect the
 * selection state on the delete and select-all buttons, which share one click listener. Null
 * titles and names are ignored, so the previous text stays.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.main.course.view.DownloadCourseTitle;

public class DownloadedCoursewareView implements Vu {
    @InjectView(R.id.title)
    protected DownloadCourseTitle title;
    @InjectView(R.id.course_name)
    protected TextView courseName;
    @InjectView(R.id.list_view)
    protected ListView listView;
    @InjectView(R.id.btn_delete)
    protected Button delete;
    @InjectView(R.id.btn_select_all)
    protected Button selectAll;
    private View contentView;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_download_courseware, container, false);
        ButterKnife.inject(this, contentView);
    }

    @Override
    public View getView() {
        return contentView;
    }


    public void setTitle(String titleString) {
        if (titleString != null) {
            title.setText(titleString);
        }
    }


    /**
     * When everything is selected the button text is the cancel string followed by the select-all
     * string; otherwise it shows select-all alone.
     */
    public void setSelectAll(boolean isAllSeleted) {
        Resources resource = selectAll.getResources();
        if (isAllSeleted) {
            selectAll.setText(resource.getString(R.string.cancel) + resource.getString(R.string.select_all));
        } else {
            selectAll.setText(resource.getString(R.string.select_all));
        }
    }

    public void setCourseName(String name){
        if(name!=null){
            courseName.setText(name);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Both buttons report to this one listener, so it has to check the clicked view to tell delete
     * from select-all.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        delete.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
    }

    /**
     * A positive count is appended in parentheses: 3 gives the delete label followed by "(3)".
     * Zero or a negative count shows the plain label.
     */
    public void setDeleteButtonNumber(int number){
        if(number>0){
            String text = delete.getResources().getString(R.string.delete);
            delete.setText(text+"("+number+")");
        }else{
            delete.setText(R.string.delete);
        }
    }

    public void setCourseNameClickListener(View.OnClickListener listener){
        courseName.setOnClickListener(listener);
    }

}
