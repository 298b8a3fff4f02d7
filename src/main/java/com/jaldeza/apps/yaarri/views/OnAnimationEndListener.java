/*
 * Package-private single-method callback; implementers receive onAnimationEnd with no arguments.
 */
package com.jaldeza.apps.yaarri.views;

interface OnAnimationEndListener {
	void onAnimationEnd();
}
