/*
 * Forwards the dialog's negative button to the host activity's onCancel; the activity must
 * implement TrackerDialogCallback, or the cast throws.
 */
package com.cyrilin.widget;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  private TrackerDialogFragment dialogFragment;

  CancelClickListener(TrackerDialogFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ((TrackerDialogCallback) this.dialogFragment.getActivity()).onCancel();
  }
}
