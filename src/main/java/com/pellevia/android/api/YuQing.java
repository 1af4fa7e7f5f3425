/*
 * Parses one opinion document from responseData into fields named after its JSON keys. Only a
 * responseCode of 200 fills them. Other codes return true with the fields unchanged, and a thrown
 * exception returns false.
 */
package com.pellevia.android.api;

import org.json.JSONObject;

public class YuQing extends BaseBean {
    public String documentId,irUrltitle,irUrltime,irContent,irSitename,irChannel,irUrlname,author;

    public boolean parser(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            if(jo.optInt("responseCode") == 200) {
                JSONObject o = jo.optJSONObject("responseData");
                this.documentId = o.optString("documentId");
                this.irUrltitle = o.optString("irUrltitle");
                this.irUrltime = o.optString("irUrltime");
                this.irContent = o.optString("irContent");
                this.irSitename = o.optString("irSitename");
                this.irChannel = o.optString("irChannel");
                this.irUrlname = o.optString("irUrlname");
                this.author = o.optString("author");
                // For this one site the title gets the author and a colon in front, and a title
                // over 20 characters is cut to 20 plus "...". Unlike OpinionNewsList, the prefix
                // is added even when author is empty.
                if ("新浪微博".equals(irSitename)){
                     if (irUrltitle.length()>20) {
                         irUrltitle = author + ":" + irUrltitle.substring(0, 20)+"...";
                     }else{
                         irUrltitle = author + ":" + irUrltitle;
                     }
                }
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}
