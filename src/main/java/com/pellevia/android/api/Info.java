/*
 * Reads error and the info string from a response; it returns false only when building the
 * JSONObject fails.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class Info extends BaseBean {
    public String info;

    @Override
    public boolean parser(String data) {
        boolean isSuccess = false;

        try {
            JSONObject jsonObject = new JSONObject(data);
            error = jsonObject.optInt("error");
            info = jsonObject.optString("info");
            isSuccess = true;
        } catch (Exception e) {
        }

        return isSuccess;
    }
}
