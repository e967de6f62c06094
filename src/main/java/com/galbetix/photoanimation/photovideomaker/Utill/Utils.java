package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;

public class Utils {

    public static Typeface customTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif.ttf");
    }
}
