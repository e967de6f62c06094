package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.ArrangeActivity;
import com.galbetix.photoanimation.photovideomaker.helperr.ItemTouchHelperAdapter;

import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

/**
 * The magic arrange grid: the template's pictures, numbered. A tap crops a picture into its own
 * file; a long press drags it, and a drag moves the original paths in step with the pictures.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final Activity mContext;
    private final OnStartDragListener mDragStartListener;
    /**
     * Not final, because setImages() swaps this list while mOriginalPaths stays the one given at
     * construction. Both must keep the same length, or a drag fails on the shorter one.
     */
    private ArrayList<String> mItems;
    private final ArrayList<String> mOriginalPaths;
    /**
     * Set by a move and cleared when the drag ends, so onDragClosed skips the redraw when nothing
     * moved.
     */
    private boolean moved = false;

    /** Both lists are kept by reference, so a drag reorders the caller's lists. */
    public RecyclerListAdapter(Activity context, OnStartDragListener dragListener, ArrayList<String> images, ArrayList<String> originalPaths) {
        mContext = context;
        mDragStartListener = dragListener;
        mItems = images;
        mOriginalPaths = originalPaths;
    }

    /**
     * Sends no notification, so the caller must call notifyDataSetChanged() itself.
     */
    public void setImages(ArrayList<String> images) {
        mItems = images;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_selected_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // A crop writes over the same file, so the picture is never taken from a cache.
        Glide.with(mContext).load(mItems.get(position)).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.ivThumb);
        // Numbers are two digits with a leading zero: position 0 shows "01" and position 11 shows
        // "12". From position 99 on they take three digits.
        holder.textNumber.setText(String.format("%02d", position + 1));
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be ArrangeActivity, or the cast below throws.
                int index = holder.getAdapterPosition();
                ((ArrangeActivity) mContext).cropImage(index, mItems.get(index));
            }
        });
        holder.ivThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragStartListener.onStartDrag(holder);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Removing and then inserting at the target shifts the items in between by one. Moving
            // 0 to 2 in [a, b, c] gives [b, c, a].
            mItems.add(toPosition, mItems.remove(fromPosition));
            // The same move on the original paths keeps each picture paired with its source.
            mOriginalPaths.add(toPosition, mOriginalPaths.remove(fromPosition));
            // Only the moved row is animated here. The numbers stay stale until onDragClosed.
            notifyItemMoved(fromPosition, toPosition);
            moved = true;
        }
        // Every move is accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Swipe is off in the grid: the template needs all of its pictures.
    }

    @Override
    public void onDragClosed() {
        // Renumbers the pictures after a drag.
        if (moved) {
            moved = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        TextView textNumber;

        ItemViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            textNumber = itemView.findViewById(R.id.textNumber);
        }
    }
}
