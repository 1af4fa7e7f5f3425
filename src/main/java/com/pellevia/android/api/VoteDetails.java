/*
 * Parses one vote: the header fields come from info, and each entry of the items array is built by
 * Item.parserObject into items. parser returns true only when info and items both exist and every
 * entry is an object. Otherwise it returns false, and items parsed before the failure stay in the
 * list.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDetails extends BaseBean {
    public ArrayList<Item> items = new ArrayList<Item>();
    public String voteid, votename, bgimage, itemimage, validperiod;
    public int isvalid, picwidth, picheight,voted;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.error = jo.optInt("error");
            JSONObject o = jo.optJSONObject("info");
            this.voteid = o.optString("voteid");
            this.votename = o.optString("votename");
            this.bgimage = o.optString("bgimage");
            this.itemimage = o.optString("itemimage");
            this.validperiod = o.optString("validperiod");
            this.isvalid = o.optInt("isvalid");
            this.picwidth = o.optInt("picwidth");
            this.picheight = o.optInt("picheight");
            this.voted = o.optInt("voted");
            // getJSONArray throws when items is missing, so a vote without items is reported as a
            // failure rather than as an empty list.
            JSONArray array = o.getJSONArray("items");
            int length=array.length();
            for (int i = 0; i < length; i++) {
                Item e = Item.parserObject(array.getJSONObject(i));
                items.add(e);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * One option of a vote, with its vote count, rank and display order.
     */
    public static class Item {
        public String itemid, voteid, title, picture, description, content,link;
        public int votes, rank, displayorder;
        public String percentage,type;

        public static Item parserObject(JSONObject jo) {
            Item e = new Item();
            try {
                e.itemid = jo.optString("itemid");
                e.voteid = jo.optString("voteid");
                e.title = jo.optString("title");
                e.picture = jo.optString("picture");
                e.description = jo.optString("description");
                e.votes = jo.optInt("votes");
                e.rank = jo.optInt("rank");
                e.displayorder = jo.optInt("displayorder");
                // The JSON keys linktitle and links fill content and link.
                e.content=jo.optString("linktitle");
                e.link=jo.optString("links");
                // percentage is kept as the string the reply sends; type is never set by this
                // parser.
                e.percentage = jo.optString("percentage");
            } catch (Exception e1) {

            }
            return e;
        }
    }
}
