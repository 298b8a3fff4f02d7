/*
 * Two text fields set and read as is; the time stamp is a String, so no parsing or formatting
 * happens here, and both stay null until set.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One call-history entry, as views.CallHistoryFragment lists it.
 */
public class CallHistoryItem {
    private String messageString;
    private String timeStampOfCall;

    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    public String getTimeStampOfCall() {
        return timeStampOfCall;
    }

    public void setTimeStampOfCall(String timeStampOfCall) {
        this.timeStampOfCall = timeStampOfCall;
    }
}
