/*
 * Supplies a font-picker grid in which each position is an asset path. Each cell is a centred
 * white label showing the file name without its extension, drawn in the font loaded from that
 * asset.
 */
package com.galbetix.photoanimation.photovideomaker.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Font grid of TextnewActivity: each cell shows the font's name drawn in that font. */
public class FontAdapter1 extends BaseAdapter {
    private final String[] fonts;
    private final Context context;

    /** fonts holds asset paths such as "fonts/a.ttf". */
    public FontAdapter1(String[] fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming from this adapter, which only creates
        // TextViews.
        TextView sample = convertView != null ? (TextView) convertView : new TextView(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        sample.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        sample.setGravity(Gravity.CENTER);
        sample.setTextColor(Color.WHITE);
        // The one-argument setTextSize uses scaled pixels, so this is 14 sp.
        sample.setTextSize(14);
        // Keeps only the file name, e.g. "fonts/Roboto-Bold.ttf" gives "Roboto-Bold.ttf". With no
        // slash, lastIndexOf returns -1 and the whole path is kept.
        String name = fonts[position].substring(fonts[position].lastIndexOf('/') + 1);
        // The regex strips the last dot and what follows it, so "Roboto-Bold.ttf" shows as
        // "Roboto-Bold" and "a.b.ttf" as "a.b".
        sample.setText(name.replaceFirst("\\.[^.]*$", ""));
        // The typeface is loaded from assets again on every bind. A missing asset makes
        // createFromAsset throw.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return sample;
    }
}
