/*
 * Shows each sticker file as a full-width row 56 dp tall and decodes the file again each time a
 * row is bound. Taps go to an optional listener along with the path. The list is held by
 * reference, so changes the owner makes show up only after the adapter is notified.
 */
package com.galbetix.photoanimation.photovideomaker.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The sticker grid: shows each sticker file and reports a tap with its path. It keeps the
 * caller's list, which the editors refill in place before notifyDataSetChanged().
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String filepath);
    }

    private final ArrayList<String> stickers;
    private final Context context;
    private OnRecyclerViewItemClickListener listener;

    public GalleryAdapter(ArrayList<String> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    /**
     * Can be set at any time; a tap made while no listener is set is dropped.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // At density 2.0 the row is 112 px tall and each padding is 112 / 10 = 11 px, because of
        // integer division.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // decodeFile returns null for a file it cannot decode, and then the row shows no image.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(stickers.get(position)));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is looked up by the position at tap time, so a holder that has been
                // rebound reports the sticker it now shows.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, stickers.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
