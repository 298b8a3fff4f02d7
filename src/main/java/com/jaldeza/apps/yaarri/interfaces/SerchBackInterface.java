/*
 * A single callback with no arguments and no result; the implementer decides what to restore.
 */
package com.jaldeza.apps.yaarri.interfaces;

/**
 * Tells the host activity that the search view was closed, so it can restore its normal toolbar.
 */
public interface SerchBackInterface {
    void backPressedCalled();
}
