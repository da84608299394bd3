/*
 * Shows a list dialog and hands the tapped item to its target fragment. The Builder collects the
 * title and items into the arguments bundle, along with the target fragment and its request code.
 * show creates the fragment, applies both and displays it. On a tap, the dialog passes the item
 * text, its index and the request code to the target's onItemSelected.
 */
package com.veltarex.sdl.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.veltarex.sdl.listeners.ItemSelectListener;

/**
 * A titled list of items; the pick goes to the target fragment, an ItemSelectListener.
 */
public class ListDialogFragment extends DialogFragment {

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        // Only the fragment manager is kept.
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title and items come from the arguments, so they are still there when the dialog is
        // rebuilt.
        final Bundle args = getArguments();
        final String[] items = args.getStringArray("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A target that is not an ItemSelectListener, or no target at all, gets
                        // nothing, and the dialog still closes.
                        if (getTargetFragment() instanceof ItemSelectListener) {
                            ((ItemSelectListener) getTargetFragment()).onItemSelected(items[which], which,
                                    getTargetRequestCode());
                        }
                    }
                }).create();
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private Fragment targetFragment;
        /**
         * Stays 0 until setTargetFragment is called.
         */
        private int requestCode;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setItems(String[] items) {
            args.putStringArray("items", items);
            return this;
        }

        public Builder setTargetFragment(Fragment fragment, int requestCode) {
            targetFragment = fragment;
            this.requestCode = requestCode;
            return this;
        }

        public ListDialogFragment show() {
            ListDialogFragment dialog = new ListDialogFragment();
            dialog.setArguments(args);
            dialog.setTargetFragment(targetFragment, requestCode);
            // Tagged with the class name, so every list dialog shares one tag.
            dialog.show(fragmentManager, ListDialogFragment.class.getName());
            return dialog;
        }
    }
}
