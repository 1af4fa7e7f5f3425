/*
 * Parent of response beans; parser fills fields from raw response text.
 */
package com.pellevia.android.api;

public abstract class BaseBean extends Response {
    public int error;

    public abstract boolean parser(String data);
}
