/*
 * Reads the dialog's checked color and icon radio buttons as indices 0 to 4, together with the
 * description text, and hands them to the host activity's onSave. The index order matches the
 * switches in TrackerDialogFragment and the icon switch in AlarmReceiver.
 */
package com.cyrilin.widget;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyrilin.R;

final class SaveClickListener implements DialogInterface.OnClickListener {
  private TrackerDialogFragment dialogFragment;

  SaveClickListener(TrackerDialogFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Stays -1 when no color button is checked, because getCheckedRadioButtonId then returns -1
    // and no case matches; iconIndex behaves the same way.
    int color = -1;
    switch (((RadioGroup) this.dialogFragment.getDialog().getWindow()
        .findViewById(R.id.tracker_radio_color)).getCheckedRadioButtonId()) {
      case R.id.trb_red:
        color = 0;
        break;
      case R.id.trb_green:
        color = 1;
        break;
      case R.id.trb_orange:
        color = 2;
        break;
      case R.id.trb_purple:
        color = 3;
        break;
      case R.id.trb_blue:
        color = 4;
        break;
    }

    int iconIndex = -1;
    switch (((RadioGroup) this.dialogFragment.getDialog().getWindow()
        .findViewById(R.id.tracker_radio_icon)).getCheckedRadioButtonId()) {
      case R.id.trb_task:
        iconIndex = 0;
        break;
      case R.id.trb_phone:
        iconIndex = 1;
        break;
      case R.id.trb_location:
        iconIndex = 2;
        break;
      case R.id.trb_reminder:
        iconIndex = 3;
        break;
      case R.id.trb_time:
        iconIndex = 4;
        break;
    }

    // The host activity must implement TrackerDialogCallback, or this cast throws
    // ClassCastException.
    EditText eventDescription = (EditText) this.dialogFragment.getDialog().getWindow()
        .findViewById(R.id.tracker_dialog_edit_text);
    ((TrackerDialogCallback) this.dialogFragment.getActivity()).onSave(color, iconIndex,
        eventDescription.getText().toString());
  }
}
