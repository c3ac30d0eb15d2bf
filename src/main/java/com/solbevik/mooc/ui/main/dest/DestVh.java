/*
 * Shows one destination row and turns a tap on its button into a DestActiveEvent on the default
 * EventBus. refresh stores the entry, then sets the name, description and avatar, and chooses the
 * button's label and enabled state from the entry's type. onClick reads the stored entry. This is
 * safe because only refresh installs the click listener, so the entry is always stored first.
 */
package com.solbevik.mooc.ui.main.dest;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.dest.data.DestData;
import com.solbevik.mooc.ui.main.dest.event.DestActiveEvent;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

public class DestVh extends RecyclerView.ViewHolder implements View.OnClickListener {

    @InjectView(R.id.dest_ava_img)
    CircleImageView avaImg;

    @InjectView(R.id.dest_name_tv)
    TextView nameTv;

    @InjectView(R.id.dest_desc_tv)
    TextView descTv;

    @InjectView(R.id.dest_btn)
    TextView btn;

    /**
     * The entry last passed to refresh; a recycled holder reads the current row's entry.
     */
    DestData data;

    public DestVh(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    public void refresh(DestData data) {
        this.data = data;
        nameTv.setText(data.getName());
        descTv.setText(data.getDesc());
        btn.setOnClickListener(this);
        // The avatar is loaded with the application context and falls back to the default course
        // image.
        Util.setImageWithoutAnimation(NeolionApplication.getAppContext(),avaImg , data.getAva(), R.drawable.my_course_default);
        // Only ACTIVITE disables the button, so the current destination cannot be picked again;
        // UNUSE and INACTIVITE leave it enabled.
        switch (data.getType()) {
            case UNUSE:
                btn.setText(R.string.unused);
                btn.setEnabled(true);
                break;
            case ACTIVITE:
                btn.setText(R.string.activite);
                btn.setEnabled(false);
                break;
            case INACTIVITE:
                btn.setText(R.string.inactivite);
                btn.setEnabled(true);
                break;
        }

    }

    @Override
    public void onClick(View v){
        // Only UNUSE and INACTIVITE post an event, each carrying the entry converted with revert.
        // ACTIVITE posts nothing, which matches its disabled button.
        switch (data.getType()){
            case UNUSE:
                EventBus.getDefault().post(new DestActiveEvent(data.revert()));
                break;
            case INACTIVITE:
                EventBus.getDefault().post(new DestActiveEvent(data.revert()));
                break;
        }
    }
}
