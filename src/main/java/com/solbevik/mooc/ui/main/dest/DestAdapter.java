/*
 * Lists destination entries in a RecyclerView and tracks which one is active. setDatas stores the
 * caller's list itself, and acitivite changes the types of its entries in place and then redraws
 * every row. Each row is bound by a DestVh built from the dest_item layout.
 */
package com.solbevik.mooc.ui.main.dest;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.dest.data.DestData;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;

import java.util.List;

public class DestAdapter extends RecyclerView.Adapter<DestVh> {

    private  List<DestData> datas ;

    public void setDatas(List<DestData> datas) {
        this.datas = datas;
    }

    /**
     * Makes the entry with the given id active in a single pass and demotes any currently active
     * entry to INACTIVITE. Returns the matched entry converted with revert, or null if no id
     * matches. When nothing matches, the old active entry is still demoted, so no entry stays
     * active. setDatas must have been given a list first.
     */
    public DestJobData acitivite(long id){
        DestData destData = null;
        for (DestData data : datas) {
            if (DestData.TYPE.ACTIVITE.equals(data.getType())){
                data.setType(DestData.TYPE.INACTIVITE);
            }
            if (data.getId() == id){
                data.setType(DestData.TYPE.ACTIVITE);
                destData = data;
            }
        }
        notifyDataSetChanged();
        return destData == null ? null : destData.revert();
    }

    @Override
    public DestVh onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with a null parent, so it starts without the RecyclerView's layout
        // params.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.dest_item,null);
        DestVh destVh  = new DestVh(view);
        return destVh;
    }

    @Override
    public void onBindViewHolder(DestVh holder, int position) {
            holder.refresh(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // Reports an empty list until setDatas supplies one.
        return datas == null ? 0 : datas.size();
    }




}
