/*
 * Parses a company list. When responseCode is 200, each responseData element becomes a new Company
 * with id, names, display and isFocus, appended to datas of the parsing instance.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Company extends BaseBean{
    public ArrayList<Company> datas = new ArrayList<> ();

    public int companyId;

    public String companyName;

    public String companyShortname;

    public int display;

    public int isFocus;

    @Override
    public boolean parser(String data) {
        boolean isParse = false;
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("responseCode");
            // Any other code leaves datas empty yet still returns true, e.g. responseCode 500
            // gives isParse true and no entries.
            if (code==200) {
                JSONArray array = object.optJSONArray("responseData");
                int length = array.length ();
                for (int i = 0; i < length; i++) {
                    Company company = new Company();
                    // A non-object element makes optJSONObject return null; the exception jumps to
                    // the catch and parser returns false.
                    company.companyId = array.optJSONObject(i).optInt("companyId");
                    company.companyName = array.optJSONObject(i).optString("companyName");
                    company.companyShortname = array.optJSONObject(i).optString("companyShortname");
                    company.display = array.optJSONObject(i).optInt("display");
                    company.isFocus = array.optJSONObject(i).optInt("isFocus");
                    datas.add(company);
                }
            }
            isParse = true;
        } catch (Exception e) {
        }
        return isParse;
    }
}
