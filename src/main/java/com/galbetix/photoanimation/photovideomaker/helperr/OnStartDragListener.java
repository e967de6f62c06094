/*
 * Lets a row ask its host to start dragging it by hand.
 */
package com.galbetix.photoanimation.photovideomaker.helperr;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
