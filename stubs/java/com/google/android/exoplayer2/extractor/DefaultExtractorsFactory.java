// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the default container readers' factory, which holds nothing here.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
