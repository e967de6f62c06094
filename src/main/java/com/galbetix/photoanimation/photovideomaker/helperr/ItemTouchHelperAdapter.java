/*
 * Callbacks a list adapter receives to move rows, remove rows and end drags.
 */
package com.galbetix.photoanimation.photovideomaker.helperr;

public interface ItemTouchHelperAdapter {
    
    boolean onItemMove(int fromPosition, int toPosition);
    
    void onItemDismiss(int position);

    void onDragClosed();
}
