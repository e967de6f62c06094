/*
 * CardView that always lays out as a square: the incoming width spec is passed to the parent as
 * both width and height, so the height follows the width.
 */
package com.galbetix.photoanimation.photovideomaker.Extra;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView
{

    /**
     * Only the inflation constructor is declared, so the view is built from a layout with
     * attributes, not from a Context alone.
     */
    public SquareCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
{
    //just return the width also as height
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
}
}
