/*
 * Edit dialog for one tracker event. newInstance packs a TrackerMarker's date fields, color and
 * icon indices and text into the arguments bundle. onCreateDialog turns the indices into radio
 * button ids and builds an AlertDialog titled with the event time. onStart fills the views once
 * and sets up focus and key handling. Save and Cancel reach the host's TrackerDialogCallback
 * through the listener classes, and because outside touches and Back are blocked, the user closes
 * the dialog with those buttons.
 */
package com.cyrilin.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyrilin.R;
import com.cyrilin.timeline.alarm.TrackerMarker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TrackerDialogFragment extends DialogFragment {
	private String initialText;
	private int colorCheckId;
	private int iconCheckId;
	private boolean filled;

	/**
	 * month is Calendar's zero-based value, stored as is; onCreateDialog passes it straight back
	 * to Calendar.set, so the round trip needs no offset.
	 */
	public static TrackerDialogFragment newInstance(TrackerMarker trackerMarker) {
		TrackerDialogFragment trackerDialogFragment = new TrackerDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("hour", trackerMarker.calendar.get(Calendar.HOUR_OF_DAY));
		arguments.putInt("minute", trackerMarker.calendar.get(Calendar.MINUTE));
		arguments.putInt("year", trackerMarker.calendar.get(Calendar.YEAR));
		arguments.putInt("month", trackerMarker.calendar.get(Calendar.MONTH));
		arguments.putInt("date", trackerMarker.calendar.get(Calendar.DATE));
		arguments.putInt("color", trackerMarker.colorIndex);
		arguments.putInt("icon", trackerMarker.iconIndex);
		arguments.putString("text", trackerMarker.text);
		trackerDialogFragment.setArguments(arguments);
		return trackerDialogFragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so all input travels
	 * in the arguments bundle.
	 */
	public TrackerDialogFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		initialText = getArguments().getString("text");
  // Indices 0 to 4 follow SaveClickListener's order. Any other value, including the -1 it saves
  // when nothing is checked, falls back to the first button.
  switch (getArguments().getInt("color")) {
  case 0:
		colorCheckId = R.id.trb_red;
		break;
  case 1:
		colorCheckId = R.id.trb_green;
		break;
		case 2:
			colorCheckId = R.id.trb_orange;
			break;
		case 3:
			colorCheckId = R.id.trb_purple;
			break;
		case 4:
			colorCheckId = R.id.trb_blue;
			break;
		default:
			colorCheckId = R.id.trb_red;
		}

  switch (getArguments().getInt("icon")) {
  case 0:
		iconCheckId = R.id.trb_task;
		break;
  case 1:
		iconCheckId = R.id.trb_phone;
		break;
  case 2:
		iconCheckId = R.id.trb_location;
		break;
  case 3:
		iconCheckId = R.id.trb_reminder;
		break;
  case 4:
		iconCheckId = R.id.trb_time;
		break;
  default:
		iconCheckId = R.id.trb_task;
		break;
		}

		// Seconds and milliseconds keep the current time's values, which the title format never
		// shows.
		Calendar calendar = Calendar.getInstance();
		calendar.set(getArguments().getInt("year"),
                 getArguments().getInt("month"),
                 getArguments().getInt("date"),
                 getArguments().getInt("hour"),
                 getArguments().getInt("minute"));
  // The title reads as day, short month name and year, then 12-hour time with an AM/PM marker.
  final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy - h:mm a");

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		return dialogBuilder
				.setTitle(dateFormat.format(calendar.getTime()))
				.setView(
      getActivity()
          .getLayoutInflater()
          .inflate(
              R.layout.tracker_dialog_fragment,
              null))
				.setPositiveButton(R.string.save, new SaveClickListener(this))
				.setNegativeButton(R.string.cancel,
                    new CancelClickListener(this)).create();
	}

		/**
		 * Radio groups and text are filled here because the dialog's views exist only once it is
		 * shown. They are filled on the first start only, so edits outlast a stop and a new start.
		 */
		@Override
		public final void onStart() {
			super.onStart();
			// Together with the BackKeyListener below, this leaves Save and Cancel as the user's
			// way to close the dialog.
			getDialog().setCanceledOnTouchOutside(false);
			final EditText eventDescription = (EditText) getDialog().getWindow().findViewById(R.id.tracker_dialog_edit_text);
			if (!filled) {
				((RadioGroup) getDialog().getWindow().findViewById(R.id.tracker_radio_color)).check(colorCheckId);
				((RadioGroup) getDialog().getWindow().findViewById(R.id.tracker_radio_icon)).check(iconCheckId);
				eventDescription.setText(initialText);
				filled = true;
			}
			// The listener is attached before requestFocus, so the focus change it reacts to opens
			// the keyboard; it is attached again on every start.
			eventDescription.setOnFocusChangeListener(new SoftInputFocusListener(this));
			eventDescription.requestFocus();

			if (getDialog() != null) {
				getDialog().setOnKeyListener(new BackKeyListener());
			}
		}
}
