/*
 * Wraps a ProgressDialog in a DialogFragment that the user cannot cancel, so it stays until code
 * closes it with dismissDialog. The message travels in the arguments and is read when the dialog
 * is built.
 */
package com.veltarex.loading;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A spinner with an optional message, shown while a request runs.
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance() {
        return newInstance(null);
    }

    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        // A null message is stored as is and leaves the dialog without text.
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Null-safe; also closes a dialog whose show is still pending.
     */
    public static void dismissDialog(DialogFragment dialog) {
        if (dialog != null && dialog.getFragmentManager() != null) {
            // Allowing state loss lets this run after the activity has saved its state without
            // throwing.
            dialog.dismissAllowingStateLoss();
        }
    }

    public void showIn(FragmentManager fragmentManager) {
        // Tags with the class name, so every loading dialog shares one tag.
        show(fragmentManager, LoadingDialogFragment.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        return dialog;
    }
}
