/*
 * Shows RadioObject names in a RecyclerView, one fixed-height row per item, and reports taps on a
 * row to an optional OnItemClickListener with that row's position. The list starts empty and is
 * replaced whole by ResetList, which rebinds every row. The constructor prepares Helper so that
 * each ViewHolder can turn its row height from dp into pixels.
 */
package com.jalrono.socaradio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.Helper;
import com.utils.RadioObject;

import java.util.ArrayList;

public class RadioItemAdapter extends RecyclerView.Adapter<RadioItemAdapter.ViewHolder> {

    private ArrayList<RadioObject> mItems;
    private OnItemClickListener mOnItemClickListener;

    public RadioItemAdapter(Context activity) {
        mItems = new ArrayList<RadioObject>();
        // Initializes Helper's shared state used by dpToPx
        new Helper(activity);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout radioitem;
        public TextView radioname;

        public ViewHolder(View v) {
            super(v);
            radioitem = v.findViewById(R.id.radioitem);
            // Forces every row to 55 dp in pixels, overriding the layout's height; this depends on
            // the Helper set up in the adapter's constructor.
            radioitem.getLayoutParams().height = (int) Helper.dpToPx(55.0F);
            radioname = v.findViewById(R.id.itemname);
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits to that list show
     * only after another notify call.
     */
    public void ResetList(ArrayList<RadioObject> itemList) {
        this.mItems = itemList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RadioObject item = mItems.get(position);
        holder.radioname.setText(item.getName());
        // A new click listener is attached on every bind, so a recycled view reports the position
        // it was most recently bound to.
        holder.radioitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_radio, viewGroup, false);
        return new ViewHolder(v);
    }


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
