/*
 * Lets the user pick one channel from a list loaded from the server and returns that choice to the
 * caller. onCreate reads the current "cid" extra and requests the menus. onApiMenuUpdate appends
 * the reply to dataList, and MyAdapter shows each channel name with a mark on the row whose cid
 * matches. A tap returns that row's cid and cname with result code 1 and closes the screen.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Menus;
import com.pellevia.android.api.Menus.Menu;

import java.util.ArrayList;

public class SelectColumnActivity extends BaseTitleActivity implements OnItemClickListener {

    private String cid = "";
    private ListView mListView;
    private ArrayList<Menu> dataList = new ArrayList<Menu>();
    private MyAdapter myAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenTitle("选择栏目");
        // The caller must send a "cid" extra. getStringExtra returns null without it, and getView
        // calls cid.equals on every row.
        cid = getIntent().getStringExtra("cid");
        Api.getChannelMenus("21", Menus.class, mApiHandler, "onApiMenuUpdate");
    }

    @Override
    protected View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.layout_listview, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        return view;
    }

    /**
     * Stored in each row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public ImageView mSelected;
        public TextView mTitle;
    }

    class MyAdapter extends BaseAdapter{

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectColumnActivity.this).inflate(R.layout.layout_listview_item, null);
                holder.mTitle = (TextView) convertView.findViewById(R.id.listview_item_title);
                holder.mSelected = (ImageView) convertView.findViewById(R.id.listview_item_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Menu menu = dataList.get(position);
            holder.mTitle.setText(menu.cname);
            // INVISIBLE rather than GONE keeps the mark's space, so titles line up whether or not
            // the row is selected.
            if (cid.equals(menu.cid)) {
                holder.mSelected.setVisibility(View.VISIBLE);
            } else {
                holder.mSelected.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public void onApiMenuUpdate(Message msg) {
        // On failure the list is left unchanged. On success the menus are appended, which relies
        // on myAdapter having been set in initContentView.
        if (msg.arg1 == Api.API_OK) {
            Menus menus = (Menus) msg.obj;
            dataList.addAll(menus.menuList);
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Menu menu = dataList.get(position);
        Intent data = new Intent();
        data.putExtra("cid", menu.cid);
        data.putExtra("cname", menu.cname);
        // The result code is 1, not RESULT_OK, so the caller must check for 1 before reading "cid"
        // and "cname".
        setResult(1, data);
        finish();
    }

}
