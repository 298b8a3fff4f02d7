/*
 * Declares a callback contract for the lifecycle of a popover, on a RelativeLayout subclass that
 * adds no drawing or layout of its own.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A popover panel. The screens only implement its delegate, whose calls tell them when a popover
 * is about to show, has shown, is about to go and has gone; none of them opens one.
 */
public class PopoverView extends RelativeLayout {

    /**
     * Each callback receives the popover concerned, so one delegate can tell several popovers
     * apart.
     */
    public interface PopoverViewDelegate {
        void popoverViewWillShow(PopoverView view);

        void popoverViewDidShow(PopoverView view);

        void popoverViewWillDismiss(PopoverView view);

        void popoverViewDidDismiss(PopoverView view);
    }

    /**
     * This attribute-set constructor is the one that layout inflation calls.
     */
    public PopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
