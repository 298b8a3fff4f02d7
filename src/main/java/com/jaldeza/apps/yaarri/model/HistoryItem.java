/*
 * Holds one history row as two strings; timeStamp stays text and is never parsed, and both are
 * null until set.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One row of the MyHistory reply shown by MyHistoryFragment.
 */
public class HistoryItem {

    private String itemTxt;
    private String timeStamp;

    public String getItemTxt() {
        return itemTxt;
    }

    public void setItemTxt(String itemTxt) {
        this.itemTxt = itemTxt;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
