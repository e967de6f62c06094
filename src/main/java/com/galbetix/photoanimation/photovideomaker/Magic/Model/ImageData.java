package com.galbetix.photoanimation.photovideomaker.Magic.Model;

/** One picture of a folder in the magic gallery. */
public class ImageData extends com.galbetix.photoanimation.photovideomaker.Model.ImageData {
}
