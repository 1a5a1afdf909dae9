/*
 * Forces the soft keyboard to be visible whenever the dialog's description field gains focus.
 * TrackerDialogFragment.onStart attaches this listener and then requests focus, so the keyboard
 * opens with the dialog.
 */
package com.cyrilin.widget;

import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener implements View.OnFocusChangeListener {
  private TrackerDialogFragment dialogFragment;

  SoftInputFocusListener(TrackerDialogFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      dialogFragment.getDialog().getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }
}
