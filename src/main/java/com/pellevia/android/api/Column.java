/*
 * Pairs a channel id with its display name.
 */
package com.pellevia.android.api;

public class Column {
    public int channelId;
    public String channelName;
}
