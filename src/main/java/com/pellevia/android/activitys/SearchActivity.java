/*
 * Runs keyword search over news articles and keeps a short search history. A query starts from the
 * search button or a history cell: the keyword goes into history, the result list is emptied, and
 * page 1 is requested through Api.search, whose reply is handled by onApiSearchList, the name
 * passed along with mApiHandler. Scrolling the list drives ViewPageTracker, which asks
 * onPageListener for later pages, while pull-to-refresh reloads page 1. History is one
 * comma-joined string under the preference key "search" and is shown in a two-column grid. The
 * isRequesting flag and pageNo are shared by every request path.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.PullRefreshLayout.OnRefreshListener;
import com.pellevia.android.BaseActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Article;
import com.pellevia.android.api.GetNews;
import com.pellevia.android.api.Response;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
    private GridView mGridView;
    /**
     * Backing list of the history grid. simpleAdapter holds this same list, so it is changed in
     * place and never replaced.
     */
    private List<Map<String, Object>> listems;
    private SimpleAdapter simpleAdapter;
    private EditText mEditText;
    private TextView searchBtn;
    private ListView mListView;
    private ViewPageTracker tracker;
    private LinearLayout historyContainer;
    private String searchword;
    /**
     * Page of the latest request. onApiSearchList clears the results when it is 1, so a reply for
     * page 1 replaces the list and later pages append to it.
     */
    private int pageNo = 1;
    private ArrayList<Article> resultList = new ArrayList<Article>();
    private ContentAdapter contentAdapter = null;
    private PullRefreshLayout pullRefreshLayout = null;
    /**
     * Starts true, so the scroll tracker cannot load pages before the first search. It stays true
     * while a request is in flight.
     */
    private boolean isRequesting = true;
    private TextView noResultView = null;
    private ImageView delHistoryImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);

        mGridView = (GridView) findViewById(R.id.history_gridview);
        searchBtn = (TextView) findViewById(R.id.search_cancle);
        mEditText = (EditText) findViewById(R.id.search_edittext);
        noResultView = (TextView) findViewById(R.id.search_result);

        mEditText.clearFocus();
        delHistoryImageView = (ImageView) findViewById(R.id.del_history);
        delHistoryImageView.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        listems = new ArrayList<Map<String, Object>>();
        simpleAdapter = new SimpleAdapter(this, listems, R.layout.history_item,
                new String[]{"name"}, new int[]{R.id.name});
        mGridView.setNumColumns(2);
        mGridView.setAdapter(simpleAdapter);
        mGridView.setOnItemClickListener(onHistoryItemListener);

        updateHistory();

        historyContainer = (LinearLayout) findViewById(R.id.history_container);
        mListView = (ListView) findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_WATER_DROP);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);
        contentAdapter = new ContentAdapter(this);
        contentAdapter.setDataSource(resultList);
        mListView.setAdapter(contentAdapter);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private OnItemClickListener onHistoryItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Padding cells hold an empty name, so tapping one is ignored by the check below.
            String keyword = (String) listems.get(position).get("name");
            if (!TextUtils.isEmpty(keyword)) {
                addHistory(keyword);
                mEditText.setText(keyword);
                resultList.clear();
                // The emptied list is shown at once; no further page is asked for until page 1 is in.
                contentAdapter.notifyDataSetChanged();
                isRequesting = true;
                updateDataImpl(1);
                resetPage();
                historyContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 添加到历史记录
     */
    private void addHistory(String keyword) {
        // Spaces are removed, so "a b" is stored as "ab". A keyword made only of spaces stores
        // nothing.
        String history = keyword.replace(" ", "").replace(" ", ""); // 空格
        if (TextUtils.isEmpty(history)) return;

        ArrayList<String> arrayList = convertArrayList(SharedPrefUtils.getString("search", ""));
        // Stored order is newest first. A new word goes to index 0, while a word already present
        // stays where it is and nothing is written.
        if (!arrayList.contains(history)) {
            arrayList.add(0, history);
            SharedPrefUtils.setString("search", joinSearchWords(arrayList));
        }
    }

    /**
     * Joins at most the first four words with commas. The separator test uses the full list size,
     * so a five-word list gives "a,b,c,d," with a trailing comma. String.split drops trailing
     * empty strings, so this reads back as four words and the oldest word is lost.
     */
    private String joinSearchWords(ArrayList<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = arrayList.size() > 4 ? 4 : arrayList.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(arrayList.get(i));
            if (i != arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private ArrayList<String> getSearchWords() {
        String words = SharedPrefUtils.getString("search", "");
        ArrayList<String> arrayList = convertArrayList(words);
        // Lists written by joinSearchWords hold at most four words, so only 1 and 3 are odd
        // counts. An empty entry fills the last grid cell; for example, three words become two
        // full rows.
        if (arrayList.size() == 1 || arrayList.size() == 3) { // 后面添加一个空格，之用来显示
            arrayList.add("");
        }
        return arrayList;
    }

    /**
     * Null or empty input gives an empty list. A saved keyword that contained a comma is read back
     * as several words.
     */
    private ArrayList<String> convertArrayList(String words) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(words)) {
            String[] wordArray = words.split(",");
            for (int i = 0; i < wordArray.length; i++) {
                arrayList.add(wordArray[i]);
            }
        }
        return arrayList;
    }

    /**
     * With the key removed, the next read returns "", so the grid is rebuilt empty.
     */
    private void delHistory() {
        SharedPrefUtils.removeKey("search");
        updateHistory();
    }

    /**
     * Rebuilds the grid rows from storage, one map per word under "name", the key the adapter
     * binds to the item text.
     */
    private void updateHistory() {
        ArrayList<String> arrayList = getSearchWords();
        listems.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", arrayList.get(i));
            listems.add(map);
        }
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(searchBtn)) {
            // The typed text goes to history first. An empty or all-space query is not stored but
            // is still searched, because updateDataImpl reads the field itself.
            addHistory(mEditText.getText().toString());
            resultList.clear();
            // The emptied list is shown at once; no further page is asked for until page 1 is in.
            contentAdapter.notifyDataSetChanged();
            isRequesting = true;
            updateDataImpl(1);
            // Restarts the tracker at page 1 and clears its end flag. It also brings the list back
            // if an earlier empty search had swapped it for the no-result text.
            resetPage();
            historyContainer.setVisibility(View.GONE);
        } else if (v.equals(delHistoryImageView)) {
            delHistory();
        }
    }

    /**
     * Takes the keyword from the edit field on every call, so later pages use whatever text the
     * field holds at that moment.
     */
    public void updateDataImpl(int page) {
        pageNo = page;
        searchword = mEditText.getText().toString();
        Api.search(searchword, pageNo, mApiHandler, "onApiSearchList");
    }

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Reloads page 1, and the reply clears the old rows before adding the new ones.
            pageNo = 1;
            resetPage();
            updateDataImpl(pageNo);
        }
    };

    /**
     * Called when a page comes back empty. The tracker stops asking for more pages, and if nothing
     * was found at all the list is swapped for the no-result text.
     */
    private void stopLoad() {
        tracker.setPageEnd(true);
        if (resultList.size() == 0) {
            pullRefreshLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    private void resetPage() {
        tracker.setmPage(1);
        tracker.setPageEnd(false);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * arg1 == API_OK means success; only then is the list touched. The spinner and isRequesting are
     * reset even on failure, so paging can retry.
     */
    public void onApiSearchList(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            GetNews data = (GetNews) ((Response) msg.obj).data;
            if (pageNo == 1) { // 第一页
                resultList.clear();
            }
            // An empty page, whether page 1 or a later one, marks the end of paging.
            if (data.listData.size() > 0) {
                resultList.addAll(data.listData);
                contentAdapter.notifyDataSetChanged();
            } else {
                stopLoad();
            }
        }
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }

    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int position) {

        }

        @Override
        public void onPageStart(int page) {
            // Skips the page while a request is in flight. The flag is cleared only in
            // onApiSearchList.
            if (!isRequesting) {
                updateDataImpl(page);
                isRequesting = true;
            }
        }

        @Override
        public void onScrollY(float y) {

        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
            // Reads the row from the adapter's own list, which is the same resultList passed to
            // setDataSource.
            intent.putExtra("newsid", contentAdapter.getDataList().get(position).newsId);
            startActivity(intent);
        }
    };
}
