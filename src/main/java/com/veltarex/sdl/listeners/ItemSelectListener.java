package com.veltarex.sdl.listeners;

/**
 * Hears the item picked in a ListDialogFragment: its text, its position and the dialog's request
 * code.
 */
public interface ItemSelectListener {

    void onItemSelected(CharSequence value, int number, int requestCode);
}
