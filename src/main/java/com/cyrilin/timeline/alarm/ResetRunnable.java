/*
 * Posted by TimeAgoView.showDate after 2 seconds: switches the view back to elapsed-time mode and
 * redraws it.
 */
package com.cyrilin.timeline.alarm;

final class ResetRunnable implements Runnable {
    private TimeAgoView view;
    ResetRunnable(TimeAgoView timeAgoView) { this.view = timeAgoView; }

    @Override
    public final void run()
    {
        view.mode = 1;
        view.invalidate();
    }
}
