/*
 * Parses the channel menu: each element of info.content becomes a Menu through Menu.parserObject,
 * keeping cid and channelname. parser always returns true, and a failure is only printed and
 * leaves the items read so far.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menus extends BaseBean {
    public ArrayList<Menu> menuList = new ArrayList<Menu>();

    @Override
    public boolean parser(String data) {
        try {
            JSONObject menusObject = new JSONObject(data);
            error = menusObject.optInt("error");
            JSONObject infoObj = menusObject.optJSONObject("info");
            JSONArray menuArray = infoObj.optJSONArray("content");

            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject object = menuArray.getJSONObject(i);
                Menu menu = Menu.parserObject(object);
                menuList.add(menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static class Menu {
        public String cid;
        public String cname;
        /**
         * parserObject does not set this, so every parsed menu starts at rank 0.
         */
        public int rank = 0;

        /**
         * Never returns null; missing keys give empty strings.
         */
        public static Menu parserObject(JSONObject object) {
            Menu menu = new Menu();
            try {
                menu.cid = object.optString("cid");
                menu.cname = object.optString("channelname");
            } catch (Exception e ) {
                e.printStackTrace();
            }

            return menu;
        }
    }
}
