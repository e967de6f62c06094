/*
 * Shows the chosen images as numbered thumbnail rows and reorders or removes them in response to
 * touch gestures. A long press on a thumbnail hands the row to the drag listener. The touch helper
 * then calls onItemMove for each step of a drag, onItemDismiss for a swipe, and onDragClosed when
 * the gesture ends. Moves and removals act on mItems, which is the caller's own list, so the
 * caller sees the new order.
 */
package com.galbetix.photoanimation.photovideomaker.helperr;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * This is the caller's list itself, not a copy, and its size is the row count.
     */
    private ArrayList<ImageData> mItems;
    public final OnStartDragListener mDragStartListener;


    private Activity mContext;
    private MyApplication application = MyApplication.getInstance();
    /**
     * True when the latest onItemMove call changed positions; onDragClosed reads it.
     */
    Boolean orderChanged = false;

    
    public RecyclerListAdapter(Activity context, OnStartDragListener dragListener, ArrayList<ImageData> selectedImages) {
        mDragStartListener = dragListener;
        mItems = selectedImages;
        mContext = context;
    }

    public ArrayList<ImageData> getmItems() {
        return mItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_selected_item, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        Glide.with(mContext)
                .load(getItem(position).imagePath)
                .into(itemViewHolder.ivThumb);
        // The label is the zero-based position padded to two digits: position 3 shows "03" and
        // position 12 shows "12".
        if (position <= 9)
            itemViewHolder.textNumber.setText("0" + (position));
        else itemViewHolder.textNumber.setText(String.valueOf(position));


        itemViewHolder.ivThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragStartListener.onStartDrag(itemViewHolder);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

    }

    /**
     * Reads the application's selected-image list rather than mItems, and returns an empty
     * ImageData when the position is past its end.
     */
    public ImageData getItem(int position) {

        ArrayList<ImageData> selectedImages = application.getSelectedImages();

        if (selectedImages.size() > position) {

            return selectedImages.get(position);
        }
        return new ImageData();
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        // The rows after it move up one place, so their position labels are bound again.
        notifyItemRangeChanged(position, mItems.size() - position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // A move onto its own place changes nothing, so no move is reported.
        if (fromPosition == toPosition) {
            orderChanged = false;
        } else {
            // Upward move from 4 to 1: a copy of item 4 is inserted at 1, which pushes the
            // original to index 5, and index 5 is then removed.
            if (fromPosition > toPosition) {
                mItems.add(toPosition, mItems.get(fromPosition));
                mItems.remove((fromPosition) + 1);
            } else {
                mItems.add(toPosition + 1, mItems.get(fromPosition));
                mItems.remove(fromPosition);
            }
            notifyItemMoved(fromPosition, toPosition);
            orderChanged = true;
        }


        return true;
    }

    /**
     * Rebinds every row once at the end of a reordering gesture so each position label matches its
     * new place, because the per-step notifyItemMoved does not rebind the labels.
     */
    @Override
    public void onDragClosed() {
        if(orderChanged)
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }



    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView ivThumb;
        public TextView textNumber;

        ItemViewHolder(View itemView) {
            super(itemView);

            textNumber = itemView.findViewById(R.id.textNumber);
            ivThumb = itemView.findViewById(R.id.ivThumb);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

}
