/*
 * Builds a spinner with a line of text beside it, entirely in code, and shows it as a dialog
 * fragment. onCreateView hands the host activity to the static progressView with a fixed message.
 * Other code can call progressView itself to get the same row with its own text.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small "Loading..." dialog shown while an ad or a download is being prepared. */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout resource is inflated, so the container and saved state are not used.
        return progressView(getActivity(), "Loading...");
    }

    /** A spinner with a line of text beside it. */
    public static View progressView(Context context, CharSequence message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Sixteen density-independent pixels turned into pixels, e.g. 32 at density 2.0. The same
        // value pads the row and separates the text from the spinner.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // A LinearLayout is horizontal by default, so the spinner sits left of the text.
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return layout;
    }
}
