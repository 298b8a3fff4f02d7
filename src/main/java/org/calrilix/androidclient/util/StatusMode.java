package org.calrilix.androidclient.util;

/**
 * Presence mode of a chat contact or of the user. The name (toString) is stored in the default
 * preferences as "status_mode"; roster rows store the ordinal, so new modes go at the end.
 */
public enum StatusMode {
    /** Online and reachable. */
    available,
    /** The contact asked to be added to the roster and waits for an answer. */
    subscribe,
    /** Not connected. */
    offline,
    /** Away for a short while. */
    away,
    /** Away for a long while. */
    xa,
    /** Do not disturb. */
    dnd,
    /** Free to chat. */
    chat
}
