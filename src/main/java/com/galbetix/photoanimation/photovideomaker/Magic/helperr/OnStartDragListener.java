package com.galbetix.photoanimation.photovideomaker.Magic.helperr;

/** The arrange screen's drag start, the same as the slideshow's. */
public interface OnStartDragListener extends com.galbetix.photoanimation.photovideomaker.helperr.OnStartDragListener {
}
