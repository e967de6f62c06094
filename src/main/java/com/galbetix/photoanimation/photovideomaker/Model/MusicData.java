/*
 * Plain public fields for one track, with no checks.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

public class MusicData {
    public String track_data;
    public String track_Title;
    public long track_duration;
}
