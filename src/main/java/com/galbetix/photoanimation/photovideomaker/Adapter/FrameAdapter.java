/*
 * Lists a "no frame" cell and then one cell for each border bitmap, so position p shows borders[p
 * - 1]. The cells are square ImageViews built in code, and a tap passes the current position and
 * its bitmap to the hosting activity, with null for cell 0.
 */
package com.galbetix.photoanimation.photovideomaker.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The frame list of the editors: item 0 is "no frame" and reports a null bitmap, the others are
 * the border bitmaps. The activity gets the taps through FrameCallback.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {

    /**
     * position counts the leading no-frame cell, and bitmap is null exactly when position is 0.
     */
    public interface FrameCallback {
        void FrameClick(int position, Bitmap bitmap);
    }

    private final Activity activity;
    private final FrameCallback callback;
    private final ArrayList<Bitmap> borders;

    public FrameAdapter(Activity activity, ArrayList<Bitmap> borders) {
        this.activity = activity;
        // The host activity has to implement FrameCallback, or this cast throws
        // ClassCastException.
        this.callback = (FrameCallback) activity;
        this.borders = borders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 64 dp in pixels: at density 3.0 the size is 192 px and each margin is 192 / 8 = 24 px.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(activity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.LTGRAY);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            holder.imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            holder.imageView.setImageBitmap(borders.get(position - 1));
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and not taken from the bind, because a holder
                // can be rebound or moved. NO_POSITION, which is seen during a layout change, is
                // ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.FrameClick(adapterPosition, adapterPosition == 0 ? null : borders.get(adapterPosition - 1));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list for the no-frame cell, so an empty list still shows a single
        // cell.
        return borders.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
