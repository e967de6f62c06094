/*
 * Hooks a row receives when a touch gesture picks it up or releases it.
 */
package com.galbetix.photoanimation.photovideomaker.helperr;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
