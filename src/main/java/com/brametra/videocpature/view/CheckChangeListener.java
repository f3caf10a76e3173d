package com.brametra.videocpature.view;

import android.widget.CompoundButton;

/**
 * Passes the box's changes on to the listener set on the view, if any.
 */
class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    private ESCheckboxView view;

    CheckChangeListener(ESCheckboxView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (view.checkChangeListener != null) {
            view.checkChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
