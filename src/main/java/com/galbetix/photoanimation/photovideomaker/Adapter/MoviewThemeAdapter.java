/*
 * Shows one 80 by 48 dp text cell for each THEMES constant in declaration order and highlights the
 * one equal to the application's selectedTheme. A tap stores that theme on the shared
 * MyApplication, calls the preview's new_theme_formate(), and then rebinds every cell so the
 * highlight moves to the tapped one.
 */
package com.galbetix.photoanimation.photovideomaker.Adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.PreviewActivity;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.themes.THEMES;

/**
 * The transition themes of the slideshow editor. A tap makes the theme the application's
 * selected one and has the editor rebuild its frames with it.
 */
public class MoviewThemeAdapter extends RecyclerView.Adapter<MoviewThemeAdapter.ViewHolder> {

    private final PreviewActivity previewActivity;
    /**
     * The same object PreviewActivity reaches, so the selectedTheme written here is the value the
     * rest of the app reads.
     */
    private final MyApplication application = MyApplication.getInstance();
    /**
     * values() gives the constants in declaration order, so an adapter position is an index into
     * this array.
     */
    private final THEMES[] themes = THEMES.values();

    public MoviewThemeAdapter(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = previewActivity.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(previewActivity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (80 * density), (int) (48 * density));
        params.setMargins((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final THEMES theme = themes[position];
        holder.textView.setText(theme.toString());
        // Enum constants are singletons, so a reference comparison is enough.
        boolean selected = theme == application.selectedTheme;
        holder.textView.setBackgroundColor(selected ? Color.rgb(30, 91, 214) : Color.LTGRAY);
        holder.textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is stored before new_theme_formate() runs and before the rebind, so
                // both of them see the new selection.
                application.selectedTheme = theme;
                previewActivity.new_theme_formate();
                // Both the old and the new highlighted cell change, so every cell is rebound.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
