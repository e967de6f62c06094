package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;

import com.galbetix.photoanimation.photovideomaker.TextStrickers.StickerData;

import java.util.ArrayList;

public class Utils {
    // The stickers added in the editors; a sticker's index here is its tag's pos.
    public static ArrayList<StickerData> clgstickerviewsList = new ArrayList<>();
    // Index of the sticker touched or added last.
    public static int selectedPos;

    public static Typeface customTypeface(Context context) {
        // Each call loads the font from the assets again. The file must exist under assets/fonts.
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif.ttf");
    }
}
