/*
 * Single-method callback interface that delivers one int value to its implementer.
 */
package com.galbetix.photoanimation.photovideomaker.Extra;

public interface OnBottomReachedListener
{
    void onBottomReached(int bottom);
}
