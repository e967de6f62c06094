package com.galbetix.photoanimation.photovideomaker.Magic.Retrofit;

import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;

import java.util.List;

/**
 * The answer of GetMegicVideo, parsed with Gson: each template's JSON keys are the field names of
 * EffectClass.
 */
public class GetEffectsListResponse {
    /**
     * This is null when the answer has no "data" key, because Gson leaves the field unset.
     */
    private List<EffectClass> data;

    public List<EffectClass> getData() {
        return data;
    }
}
