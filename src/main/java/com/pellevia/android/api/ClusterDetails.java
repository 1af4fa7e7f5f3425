/*
 * Holds one clustered news document (id, site, time, title, review count) and a list of further
 * such records; parser ignores its input and returns false.
 */
package com.pellevia.android.api;

import java.io.Serializable;
import java.util.ArrayList;

public class ClusterDetails extends BaseBean implements Serializable{

    public String documentId;
    public String irSitename;
    public String irUrltime;
    public String irUrltitle;
    public int reviewCount;
    public ArrayList<ClusterDetails> datas = new ArrayList<>();
    @Override
    public boolean parser(String data) {
        return false;
    }
}
