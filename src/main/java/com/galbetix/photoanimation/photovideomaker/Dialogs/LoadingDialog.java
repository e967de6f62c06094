/*
 * A dialog fragment whose view comes from Utill.LoadingDialog.progressView, built with the host
 * activity and the "text" argument. It passes null when no argument bundle was set.
 */
package com.galbetix.photoanimation.photovideomaker.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/** A small progress dialog showing the text of its "text" argument. */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return com.galbetix.photoanimation.photovideomaker.Utill.LoadingDialog.progressView(getActivity(),
                getArguments() != null ? getArguments().getString("text") : null);
    }
}
