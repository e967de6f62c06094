/*
 * Gives every cell of a RecyclerView the same inset on all four sides. The size is converted once,
 * from dp to pixels, in the constructor.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The same space, in dp, around every cell of the template grid. */
public class VideoThemeItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public VideoThemeItemDecoration(Context context, int spaceDp) {
        // dpToPx rounds, so 5 dp at density 2.75 gives 13.75, which rounds to 14 px. Two
        // neighbouring cells each add their own inset, so the gap between them is twice this
        // value.
        space = Utils.dpToPx(context, spaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
