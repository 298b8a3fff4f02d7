/*
 * Lets callers handle only an animation's end; the repeat and start callbacks do nothing.
 */
package com.jaldeza.apps.yaarri.views;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
