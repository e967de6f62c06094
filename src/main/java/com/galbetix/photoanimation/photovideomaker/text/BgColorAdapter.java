package com.galbetix.photoanimation.photovideomaker.text;

import android.content.Context;

/** Text background grid of TextnewActivity: one swatch per colour, as in the text colour grid. */
public class BgColorAdapter extends ColorAdapter {

    /**
     * Takes the same colour array as ColorAdapter and adds no behaviour of its own.
     */
    public BgColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }
}
