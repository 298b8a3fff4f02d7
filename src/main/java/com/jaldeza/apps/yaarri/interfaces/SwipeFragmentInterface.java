/*
 * One callback with no arguments; the implementing host does the removal.
 */
package com.jaldeza.apps.yaarri.interfaces;

/**
 * Host of the swipe-card pager; asked to remove the pager when it is done.
 */
public interface SwipeFragmentInterface {
    void removeFragment();
}
