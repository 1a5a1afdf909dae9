/*
 * Host activities of TrackerDialogFragment implement this to receive the Save and Cancel results.
 */
package com.cyrilin.widget;

public interface TrackerDialogCallback {
	void onSave(int colorIndex, int iconIndex, String text);

	void onCancel();
}
