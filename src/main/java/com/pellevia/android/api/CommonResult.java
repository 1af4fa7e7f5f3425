/*
 * Reads error and the info string from a generic response.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class CommonResult extends BaseBean {
    public String info;

    @Override
    public boolean parser(String data) {
        try {
            JSONObject object = new JSONObject(data);
            error = object.optInt("error");

            info = object.optString("info");
        } catch (Exception e) {
        }

        // Returns true even when parsing throws, so success must be judged from error and info.
        return true;
    }
}
