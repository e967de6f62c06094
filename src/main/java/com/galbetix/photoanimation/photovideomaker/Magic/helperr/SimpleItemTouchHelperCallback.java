package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

/** The slideshow's drag callback (drag in four directions, no swipe in a grid) for the magic arrange screen. */
public class SimpleItemTouchHelperCallback extends com.galbetix.photoanimation.photovideomaker.helperr.SimpleItemTouchHelperCallback {

    /**
     * Only a RecyclerListAdapter is accepted, which ties this callback to the magic grid.
     */
    public SimpleItemTouchHelperCallback(RecyclerListAdapter adapter) {
        super(adapter);
    }
}
