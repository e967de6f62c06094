/*
 * Binds a list of EffectClass items to cards in a RecyclerView, using one layout for every item.
 * addAll replaces the whole list and redraws it. onBindViewHolder sizes each thumbnail to half the
 * screen width in a 9:16 or 16:9 shape, loads it with Glide, sets the title and colors the card by
 * position. On tap it advances the shared MagicConst.watchMagic counter, then hands the item to
 * the hosting MagicActivity, so the Activity passed in must be a MagicActivity.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.MagicConst;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;

import java.util.ArrayList;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

public class CategoryWiseVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final int AdsType = 0;
    final int Datatype = 1;
    /**
     * Holds only EffectClass entries, as filled by addAll; onBindViewHolder casts each one back.
     */
    ArrayList<Object> objects = new ArrayList<>();
    int sNativeAdsCount = 5;
    Activity context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView effectImageView;
        TextView effectNameTextView;
        CardView cv_adapter_cardView;

        MyViewHolder(View view) {
            super(view);
            effectImageView = view.findViewById(R.id.iv_theme_image);
            effectNameTextView = view.findViewById(R.id.tv_theme_name);
            cv_adapter_cardView = view.findViewById(R.id.cv_adapter_cardView);
        }
    }

    public CategoryWiseVideoListAdapter(Activity activity) {
        this.context = activity;
    }

    /**
     * Every position gets the same layout; viewType is not used.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_home_video_list, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cell width is half the screen width less Utils.dpToPx(16); with widthPixels 1080 and
        // dpToPx giving 48, the cell is 540 - 48 = 492.
        int width = (displayMetrics.widthPixels / 2) - Utils.dpToPx(this.context, 16.0f);
        ViewGroup.LayoutParams layoutParams = myViewHolder.effectImageView.getLayoutParams();
        final EffectClass effectClass = (EffectClass) this.objects.get(position);
        // Only the image's height changes; a 492 cell gives 492*16/9 = 874 for a 540-wide video
        // and 492*9/16 = 276 otherwise, both truncated by integer division.
        layoutParams.height = getVideoHeight(effectClass.getWidth(), width);
        Glide.with(this.context).load(effectClass.getNewthumbnail()).into(myViewHolder.effectImageView);
        myViewHolder.effectNameTextView.setText(effectClass.getTitle());
        myViewHolder.effectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared counter cycles through 1 to 6: a tap at 6 reaches 7 and is reset to
                // 1, so it never holds 7 once the tap is handled.
                MagicConst.watchMagic++;
                if (MagicConst.watchMagic == 7) {
                    MagicConst.watchMagic = 1;

                }
                ((MagicActivity) CategoryWiseVideoListAdapter.this.context).checkAndOpenVideoPlayerActivity(effectClass);
            }
        });
        // Seven colors repeat down the list; position 9 gives 9 % 7 = 2 and takes the third color.
        // Bound positions are never negative, so default only ends the method.
        switch (position % 7) {
            case 0:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#cc2f49"));
                return;
            case 1:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#f4ba00"));
                return;
            case 2:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#a224d7"));
                return;
            case 3:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#3a2fcc"));
                return;
            case 4:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#2fa2cc"));
                return;
            case 5:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#e7700f"));
                return;
            case 6:
                myViewHolder.cv_adapter_cardView.setCardBackgroundColor(Color.parseColor("#e70fbc"));
                return;
            default:
                return;
        }
    }

    /**
     * Replaces rather than appends: the old contents are dropped, each item is copied into a fresh
     * list, and the whole view is redrawn.
     */
    public void addAll(List<EffectClass> list) {
        this.objects.clear();
        this.objects = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            this.objects.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.objects.size();
    }

    // A width of 540 marks a portrait (9:16) video; everything else is shown as landscape.
    private int getVideoHeight(int videoWidth, int cellWidth) {
        return videoWidth == 540 ? (cellWidth * 16) / 9 : (cellWidth * 9) / 16;
    }
}
