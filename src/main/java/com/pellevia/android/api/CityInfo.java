/*
 * Reads a city lookup response: error from the top level, then channelname into location and cid
 * from the info object.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class CityInfo extends BaseBean {
    public String cid;
    public String location;

    @Override
    public boolean parser(String data) {
        boolean isSuccess = false;
        try {
            JSONObject object = new JSONObject(data);
            error = object.optInt("error");

            JSONObject infoObject = object.optJSONObject("info");
            location = infoObject.optString("channelname");
            cid = infoObject.optString("cid");

            // Any exception above, such as a missing info object, skips this and returns false.
            isSuccess = true;
        } catch (Exception e) {
        }

        return isSuccess;
    }
}
