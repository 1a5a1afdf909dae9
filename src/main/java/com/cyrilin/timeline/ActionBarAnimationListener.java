/*
 * Copies each animated Float from a ValueAnimator into ActionBarView.nowOffset and invalidates the
 * bar so it redraws at that offset.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class ActionBarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	
	private ActionBarView actionBar; 
	
	ActionBarAnimationListener(ActionBarView actionBar) {
		this.actionBar = actionBar; 
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		actionBar.nowOffset = (Float)animation.getAnimatedValue(); 
        actionBar.invalidate();        
	}
}
