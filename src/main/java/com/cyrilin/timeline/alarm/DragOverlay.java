/*
 * Builds and drives a drag-to-choose control on top of a parent view group: a centre ring with a
 * dot that is dragged left to a snooze target or right to a done target. A drag can start only
 * from a 128-px square around the ring. The background then follows the finger on each move, snaps
 * onto a target within 64 px, and the release reports the choice. Vertical placement comes from
 * offset, set through setRingY or animateToOffset, and horizontal placement needs
 * layoutHorizontally. The inactive flag gates show, resetState and startSnapBack.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrilin.R;
import com.cyrilin.timeline.TimelineView;

public final class DragOverlay {
	/**
	 * These are static, so every instance shares them; they stay 0 until layoutHorizontally runs,
	 * and handleTouch reads them.
	 */
	private static float rightAnchorX;
	private static float leftAnchorX;
	ImageView dotView;
	/**
	 * True from construction until show runs, and again after resetState; while it is true,
	 * startSnapBack does nothing.
	 */
	boolean inactive;
	/**
	 * Set when tryStartDrag hits the ring and cleared on release.
	 */
	boolean dragging;
	ImageView centerRing;
	ImageView[] dragRings;
	ImageView snoozeIcon;
	ImageView doneIcon;
	ImageView[] leftArrows;
	ImageView[] rightArrows;
	/**
	 * True while the finger is within 64 px of a target and the background shows the edit image;
	 * it decides the result on release.
	 */
	private boolean editing;
	/**
	 * Vertical shift of the whole control; the ring centre sits at 98 + offset + 140.
	 */
	private float offset;
	private ImageView dragBackground;
	/**
	 * appearAnimator and pulseAnimator belong to one drag and are cancelled on release;
	 * snapBackAnimator is replaced on each startSnapBack.
	 */
	private ValueAnimator appearAnimator;
	private ValueAnimator pulseAnimator;
	private ValueAnimator snapBackAnimator;

	/**
	 * Adds every view to parent in this order, which sets their stacking: the rings and dot first,
	 * the drag background last so it draws above them. Only the centre ring and dot start visible;
	 * the rest start at alpha 0 or invisible.
	 */
	public DragOverlay(ViewGroup parent) {
		centerRing = new ImageView(parent.getContext());
		centerRing.setImageResource(R.drawable.alarm_drag_ring);
		parent.addView(centerRing);
		dragRings = new ImageView[4];
		dragRings[0] = new ImageView(parent.getContext());
		dragRings[0].setImageResource(R.drawable.alarm_drag_ring_0);
		dragRings[0].setAlpha(0f);
		parent.addView(dragRings[0]);
		dragRings[1] = new ImageView(parent.getContext());
		dragRings[1].setImageResource(R.drawable.alarm_drag_ring_1);
		dragRings[1].setAlpha(0f);
		parent.addView(dragRings[1]);
		dragRings[2] = new ImageView(parent.getContext());
		dragRings[2].setImageResource(R.drawable.alarm_drag_ring_2);
		dragRings[2].setAlpha(0f);
		parent.addView(dragRings[2]);
		dragRings[3] = new ImageView(parent.getContext());
		dragRings[3].setImageResource(R.drawable.alarm_drag_ring_3);
		dragRings[3].setAlpha(0f);
		parent.addView(dragRings[3]);
		dotView = new ImageView(parent.getContext());
		dotView.setImageResource(R.drawable.alarm_drag_dot);
		parent.addView(dotView);
		snoozeIcon = new ImageView(parent.getContext());
		snoozeIcon.setImageResource(R.drawable.alarm_snooze);
		snoozeIcon.setAlpha(0f);
		parent.addView(snoozeIcon);
		doneIcon = new ImageView(parent.getContext());
		doneIcon.setImageResource(R.drawable.alarm_done);
		doneIcon.setAlpha(0f);
		parent.addView(doneIcon);
		leftArrows = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			leftArrows[i] = new ImageView(parent.getContext());
			leftArrows[i].setImageResource(R.drawable.alarm_drag_arrow_left);
			leftArrows[i].setAlpha(0f);
			parent.addView(leftArrows[i]);
		}
		rightArrows = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			rightArrows[i] = new ImageView(parent.getContext());
			rightArrows[i].setImageResource(R.drawable.alarm_drag_arrow_right);
			rightArrows[i].setAlpha(0f);
			parent.addView(rightArrows[i]);
		}
		dragBackground = new ImageView(parent.getContext());
		dragBackground.setImageResource(R.drawable.tracker_drag_background);
		dragBackground.setVisibility(View.INVISIBLE);
		parent.addView(dragBackground);
		inactive = true;
		dragging = false;
		editing = false;
		offset = 0f;
	}

	/**
	 * Runs only while the control is active. The previous snap-back is cancelled first, so two
	 * animators never drive the same views. The new one runs from 0 to 2 over 3200 ms, so each
	 * unit of value spans 1600 ms.
	 */
	final void startSnapBack() {
		if (!inactive) {
			if (snapBackAnimator != null)
				snapBackAnimator.cancel();
			snapBackAnimator = ValueAnimator.ofFloat(0f, 2f);
			snapBackAnimator.addUpdateListener(new RevealUpdateListener(this));
			snapBackAnimator.addListener(new ExitEndListener(this));
			snapBackAnimator.setDuration(3200L);
			snapBackAnimator.start();
		}
	}

	// Returns 2 when released over the done target, 1 over the snooze target, otherwise 0.
	public final int handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float eventX = event.getX();
			// Y is taken relative to screenTop and clamped to the band from 98 to headerOffset +
			// 98; e.g. with headerOffset 300, a touch 500 px below screenTop is treated as 398.
			float eventY = event.getY() - TimelineView.screenTop;
			if (eventY < 98.0F)
				eventY = 98.0F;
			else if (eventY > TimelineView.headerOffset + 98.0F)
				eventY = TimelineView.headerOffset + 98.0F;
			// Ring centre, computed by the same formula setRingY uses.
			float ringY = 140.0F + (98.0F + offset);
			float anchorX;
			// Only the target on the finger's side is tested, so a touch exactly at centerX tests
			// the left one.
			if (eventX > TimelineView.centerX)
				anchorX = rightAnchorX;
			else
				anchorX = leftAnchorX;
			// A distance under 64 px counts as over the target; e.g. 40 px across and 30 px down
			// gives 50, which is inside.
			if (Math.sqrt((Math.pow(anchorX - eventX, 2D) + (float) Math.pow(ringY - eventY, 2D))) < 64D) {
				// The image and position switch only once on entry, so the background stays pinned
				// to the target while the finger moves inside the circle.
				if (!editing) {
					dragBackground.setImageResource(R.drawable.tracker_drag_edit);
					editing = true;
					// It is placed 128 px up and left of the anchor, not by its measured size as
					// in the free-follow case.
					dragBackground.setX(anchorX - 128.0F);
					dragBackground.setY(ringY - 128.0F);
				}
			} else {
				if (editing) {
					dragBackground.setImageResource(R.drawable.tracker_drag_background);
					editing = false;
				}
				// Outside a target, the background is centred on the finger using its measured
				// width and height.
				dragBackground.setX(eventX - dragBackground.getWidth() * 0.5F);
				dragBackground.setY(eventY - dragBackground.getHeight() * 0.5F);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release both drag animators stop; the pulse repeats forever and would otherwise
			// keep running.
			if (appearAnimator != null)
				appearAnimator.cancel();
			if (pulseAnimator != null)
				pulseAnimator.cancel();
			dragging = false;
			// Snap-back restarts only if one was created earlier and has finished; if there was
			// none, nothing starts here.
			if (snapBackAnimator != null && !snapBackAnimator.isRunning())
				startSnapBack();
			dragBackground.setVisibility(View.INVISIBLE);
			snoozeIcon.setAlpha(0f);
			doneIcon.setAlpha(0f);
			for (int i = 0; i < 3; i++) {
				leftArrows[i].setAlpha(0f);
				rightArrows[i].setAlpha(0f);
			}
			// If editing is still true at release, the finger was last over a target; clearing it
			// and restoring the image prepares the next drag.
			if (editing) {
				editing = false;
				dragBackground.setImageResource(R.drawable.tracker_drag_background);
				// The side is judged from the release x against centerX, so the right side gives
				// 2.
				if (event.getX() > TimelineView.centerX)
					return 2;
				else
					return 1;
			}
		}
		// Moves, other actions and releases away from a target all return 0.
		return 0;
	}

	/**
	 * Places views by getWidth, which is 0 before layout, so it must run after measuring. The
	 * anchors sit 220 px either side of centerX; e.g. 320 and 760 for centerX 540.
	 */
	public final void layoutHorizontally() {
		rightAnchorX = TimelineView.centerX + 220;
		leftAnchorX = TimelineView.centerX - 220;
		centerRing.setX(TimelineView.centerX - centerRing.getWidth() * 0.5F);
		dragRings[0].setX(TimelineView.centerX - dragRings[0].getWidth() * 0.5F);
		dragRings[1].setX(TimelineView.centerX - dragRings[1].getWidth() * 0.5F);
		dragRings[2].setX(TimelineView.centerX - dragRings[2].getWidth() * 0.5F);
		dragRings[3].setX(TimelineView.centerX - dragRings[3].getWidth() * 0.5F);
		dotView.setX(TimelineView.centerX - dotView.getWidth() * 0.5F);
		snoozeIcon.setX(leftAnchorX - snoozeIcon.getWidth() * 0.5F);
		doneIcon.setX(rightAnchorX - doneIcon.getWidth() * 0.5F);
	}

	/**
	 * Stores y as offset and vertically centres every ring, the dot, both icons and all arrows on
	 * 98 + y + 140; e.g. y 20 puts the centre at 258. The drag background is not moved.
	 */
	public final void setRingY(float y) {
		this.offset = y;
		y = 98.0F + y + 140.0F;
		this.centerRing.setY(y - this.centerRing.getHeight() * 0.5F);
		this.dragRings[0].setY(y - this.dragRings[0].getHeight() * 0.5F);
		this.dragRings[1].setY(y - this.dragRings[1].getHeight() * 0.5F);
		this.dragRings[2].setY(y - this.dragRings[2].getHeight() * 0.5F);
		this.dragRings[3].setY(y - this.dragRings[3].getHeight() * 0.5F);
		this.dotView.setY(y - this.dotView.getHeight() * 0.5F);
		this.snoozeIcon.setY(y - this.snoozeIcon.getHeight() * 0.5F);
		this.doneIcon.setY(y - this.doneIcon.getHeight() * 0.5F);

		for (int i = 0; i < 3; ++i) {
			this.leftArrows[i].setY(y - this.leftArrows[i].getHeight() * 0.5F);
			this.rightArrows[i].setY(y - this.rightArrows[i].getHeight() * 0.5F);
		}

	}

	/**
	 * Affects only the rings and the dot; the icons, arrows and background keep their own
	 * visibility.
	 */
	public final void setRingVisibility(int visibility) {
		this.centerRing.setVisibility(visibility);

		for (int i = 0; i < 4; ++i) {
			this.dragRings[i].setVisibility(visibility);
		}

		this.dotView.setVisibility(visibility);
	}

	/**
	 * Hit test: the touch must fall in a 128-px square centred on the ring; e.g. offset 0 allows y
	 * from 174 to 302.
	 */
	public final boolean tryStartDrag(float touchX, float touchY) {
		if (touchX < TimelineView.centerX - 64.0F || touchX > TimelineView.centerX + 64.0F || touchY < this.offset + 140.0F + 98.0F - 64.0F || touchY > this.offset + 140.0F + 98.0F + 64.0F) {
			return false;
		}
		this.dragging = true;
		this.dragBackground.setX(touchX - this.dragBackground.getWidth() * 0.5F);
		this.dragBackground.setY(touchY - this.dragBackground.getHeight() * 0.5F);
		this.dragBackground.setVisibility(View.VISIBLE);

		for (int i = 0; i < 3; ++i) {
			// Arrow i sits 45 + 40 * i px from the centre on its side, so the three arrows step
			// outward at 45, 85 and 125.
			this.leftArrows[i].setX(TimelineView.centerX - this.leftArrows[i].getWidth() * 0.5F - i * 40 - 45.0F);
			this.rightArrows[i].setX(TimelineView.centerX - this.rightArrows[i].getWidth() * 0.5F + i * 40 + 45.0F);
		}

		// The appear animation runs from 0.1 to 1 over 250 ms and is driven by
		// ScaleUpdateListener, while the pulse is driven by BubbleUpdateListener.
		this.appearAnimator = ValueAnimator.ofFloat(0.1F, 1.0F);
		this.appearAnimator.addUpdateListener(new ScaleUpdateListener(this));
		this.appearAnimator.setDuration(250L);
		this.appearAnimator.start();
		this.pulseAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		this.pulseAnimator.addUpdateListener(new BubbleUpdateListener(this));
		this.pulseAnimator.setDuration(1000L);
		// An infinite repeat pulses until a release cancels it.
		this.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		this.pulseAnimator.start();
		return true;
	}

	/**
	 * Does nothing when already inactive. Otherwise it stops the snap-back, hides the rings and
	 * the dot, and sets the centre ring's scale back to 1.
	 */
	public final void resetState() {
		if (!this.inactive) {
			this.inactive = true;
			if (this.snapBackAnimator != null) {
				this.snapBackAnimator.cancel();
			}

			this.dragRings[0].setAlpha(0.0F);
			this.dragRings[1].setAlpha(0.0F);
			this.dragRings[2].setAlpha(0.0F);
			this.dragRings[3].setAlpha(0.0F);
			this.centerRing.setScaleX(1.0F);
			this.centerRing.setScaleY(1.0F);
			this.centerRing.setAlpha(0.0F);
			this.dotView.setAlpha(0.0F);
		}
	}

	/**
	 * Animates offset from its current value to end over 200 ms by calling setRingY on each frame;
	 * if the values are equal, nothing starts. offset changes only through those calls, so the hit
	 * test follows the animation.
	 */
	public final void animateToOffset(float end) {
		if (this.offset != end) {
			ValueAnimator animator = ValueAnimator.ofFloat(this.offset, end);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator offsetAnimator) {
					DragOverlay.this.setRingY((Float) offsetAnimator.getAnimatedValue());
				}
			});
			animator.setDuration(200L);
			animator.start();
		}

	}

	/**
	 * Runs only from the inactive state, and clears that state first, so repeated calls during the
	 * 200 ms fade start no second animator.
	 */
	public final void show() {
		if (this.inactive) {
			this.inactive = false;
			ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
			animator.addUpdateListener(new FadeUpdateListener(this));
			animator.addListener(new SlideEndListener(this));
			animator.setDuration(200L);
			animator.start();
		}

	}
}
