/*
 * Shows orders as bill rows in a RecyclerView, each row giving the order summary, its completion
 * time and a signed, coloured amount. Callers fill the list with insert and empty it with clear.
 * Neither method notifies the RecyclerView, so the caller must call a notify method afterwards, as
 * BillView.append does.
 */
package com.solbevik.mooc.ui.main.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Order;
import com.solbevik.mooc.support.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ItemViewHolder> {

    private List<Order> orders = new ArrayList<Order>();
    /**
     * Static so the static holder class can read them; every constructor call overwrites both
     * values for all instances.
     */
    private static int greenColor, yellowColor;

    public BillAdapter(Context context) {
        greenColor = context.getResources().getColor(R.color.green);
        yellowColor = context.getResources().getColor(R.color.c11);
    }

    public void insert(List<Order> orders) {
        this.orders.addAll(orders);
    }

    public void clear() {
        this.orders.clear();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_bill_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position indexes straight into orders, so it is valid only while the list matches what
        // the RecyclerView was last notified of.
        holder.render(orders.get(position));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title, date, amount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.amount = (TextView) itemView.findViewById(R.id.amount);
        }

        public void render(Order order) {
            title.setText(order.summary);
            date.setText(order.getCompletedAtStr());
            // Purchases show a minus sign in the yellow colour and recharges show a plus sign in
            // green. Any other type leaves amount with whatever text and colour the recycled view
            // had before.
            switch (order.getType()) {
                case PURCHASE:
                    amount.setTextColor(yellowColor);
                    amount.setText("-"+ Util.goldPriceFormat(order.amount));
                    break;
                case RECHARGE:
                    amount.setTextColor(greenColor);
                    amount.setText("+"+ Util.goldPriceFormat(order.amount));
                    break;
            }
        }
    }
}
