/*
 * A news list fragment that shows either a column's article feed or a channel category's news,
 * with pull-to-refresh and paging that loads more as the list scrolls. pageType picks the mode: 0
 * requests by column.channelId, and 1 requests by cid, set through setChannelPageType. Each
 * request's reply reaches onApiUpdateNewsList by name through mApiHandler, which builds or extends
 * getNews. The adapter reads getNews.listData directly, so appended rows appear after
 * notifyDataSetChanged. isRequesting and the footer view mark a load in flight, and the
 * ViewPageTracker reads that flag before it starts another page.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.CategoryActivity;
import com.pellevia.android.activitys.CategoryLocationActivity;
import com.pellevia.android.activitys.DetailsActivity;
import com.pellevia.android.activitys.TopicActivity;
import com.pellevia.android.adapters.ContentAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Article;
import com.pellevia.android.api.Channel;
import com.pellevia.android.api.Column;
import com.pellevia.android.api.GetNews;
import com.pellevia.android.api.Menus;
import com.pellevia.android.api.News;
import com.pellevia.android.api.Response;
import com.pellevia.android.api.SlideShow;
import com.pellevia.android.cache.DataCache;
import com.pellevia.android.db.CityList;
import com.pellevia.android.env.GlobalEnv;
import com.pellevia.android.views.ContentListViewHeaderView;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContentFragment extends BaseFragment {
    /** The column whose category menu lists cities. */
    private static final String LOCAL_CHANNEL = "20";
    /**
     * The page last requested. updateDataImpl sets it before the reply arrives, and the reply
     * reads it to choose between replacing the data (page 1) and appending to it.
     */
    private int pageNo = 1;
    /**
     * The key passed to DataCache.saveChannel; nothing in this class changes it from 1.
     */
    private int pageId = 1;
    private ListView mListView;
    /**
     * Makes only the first updateData call schedule a load.
     */
    private boolean isFirst = true;
    private PullRefreshLayout pullRefreshLayout = null;
    private ContentListViewHeaderView headerView = null;
    /**
     * Starts true so the tracker starts no page before the first load. It is cleared at the end of
     * every reply, whether the request succeeded or failed.
     */
    private boolean isRequesting = true;
    private ViewPageTracker tracker;
    private String cid;
    private View footerView = null;
    private ContentAdapter contentAdapter;
    /**
     * 0 means column mode, which needs setColumn before the first load; 1 means category mode.
     */
    private int pageType = 0;
    private Column column = null;
    /**
     * Null until the first successful reply. It is replaced on page 1 and grows on later pages.
     */
    private GetNews getNews = null;

    public ContentFragment() {
    }

    /**
     * Switches to category mode. It must run before the first load, because updateDataImpl reads
     * pageType and cid on each request.
     */
    public void setChannelPageType(String cid) {
        this.pageType = 1;
        this.cid = cid;
    }

    /**
     * In column mode updateDataImpl reads column.channelId, so the column must be set before any
     * load.
     */
    public void setColumn(Column column) {
        this.column = column;
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page 1 sends the reply down its replace branch, which also resets the tracker's page
            // and end flag.
            pageNo = 1;
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            // The tracker passes the next page number. The request goes out first, then the
            // loading footer is added and the list is redrawn so the footer shows.
            updateDataImpl(page);
            isRequesting = true;
            mListView.addFooterView(footerView);
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int childCount) {

        }

        @Override
        public void onScrollY(float scrollY) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_layout, null);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);
        // The tracker watches scrolling and calls onPageStart near the end of the list, checking
        // isRequesting first.
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        // Inflated once here, then added for each page load and removed when its reply arrives.
        footerView = inflater.inflate(R.layout.footer_view, null);
        return view;
    }

    @Override
    public void updateData() {
        if (isFirst) {
            // Posts pageNo, which is still 1, as msg.what with a 500 ms delay; myHandler passes it
            // to updateDataImpl.
            myHandler.sendEmptyMessageDelayed(pageNo, 500);
            isFirst = false;
        }
    }

    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDataImpl(msg.what);
        }
    };

    /**
     * Records the page, then sends the request for the current mode; the reply comes back to
     * onApiUpdateNewsList on mApiHandler.
     */
    private void updateDataImpl(int pageNo) {
        this.pageNo = pageNo;
        if (pageType == 0) {
            Api.getArticles(column.channelId, pageNo, mApiHandler, "onApiUpdateNewsList");
        } else if (pageType == 1) {
            Api.getChannelCategory(cid, pageNo, Channel.class, mApiHandler, "onApiUpdateNewsList");
        }
    }

    private void checkSubject() {
        // Puts topics in front of the articles as type-1 rows. It walks the topics from last to
        // first and inserts each at index 0, which keeps their order: topics [A, B] insert B, then
        // A, so the list starts A, B.
        for (int i = getNews.topics.size() - 1; i >= 0; i--) {
            Article article = new Article();
            article.newsId = getNews.topics.get(i).topicId;
            article.title = getNews.topics.get(i).topicName;
            // Type 1 makes the click listener open TopicActivity instead of DetailsActivity.
            article.type = 1;
            article.pictureList = new String[]{getNews.topics.get(i).topicPicture};
            getNews.listData.add(0,article);
        }
    }

    /**
     * arg1 == API_OK means the request succeeded. The first response builds the adapter, a later page 1
     * replaces all data, other pages append, and an empty page ends paging.
     */
    public void onApiUpdateNewsList(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            Response response = (Response) msg.obj;
            // Category replies come as Channel and are converted, so the rest of the method only
            // reads GetNews.
            if (response instanceof Channel) {
                response.data = toGetNews((Channel) response);
            }
            if (getNews == null) {
                getNews = (GetNews) response.data;
                // The cache is written only for column mode and only for page 1.
                if (pageType == 0 && pageNo == 1) {
                    DataCache.saveChannel(pageId, getNews);
                }
                checkSubject();
                if (getNews.indexPictures.size() > 0) {
                    addHeaderView(getNews.indexPictures);
                }
                contentAdapter = new ContentAdapter(getContext());
                contentAdapter.setDataSource(getNews.listData);
                contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
                mListView.setAdapter(contentAdapter);
            } else {
                // A later page-1 reply, from pull-to-refresh, replaces all data.
                if (pageNo == 1) {
                    getNews = (GetNews) response.data;
                    if (pageType == 0) {
                        DataCache.saveChannel(pageId, getNews);
                        // In column mode the old banner header is dropped and headerView is
                        // cleared, so the check below adds a fresh one when there are banners. In
                        // category mode an existing header is kept.
                        mListView.removeHeaderView(headerView);
                        headerView = null;
                    }
                    checkSubject();
                    if (headerView == null && getNews.indexPictures.size() > 0) {
                        addHeaderView(getNews.indexPictures);
                    }
                    // Restarts paging from page 1 and clears the end flag that an earlier empty
                    // page may have set.
                    isRequesting = true;
                    tracker.setmPage(1);
                    tracker.setPageEnd(false);
                    contentAdapter = new ContentAdapter(getContext());
                    contentAdapter.setDataSource(getNews.listData);
                    contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
                    mListView.setAdapter(contentAdapter);
                } else {
                    GetNews tempNews = (GetNews) response.data;
                    // An empty later page marks the end, so the tracker stops asking for more
                    // pages.
                    if (tempNews.listData.size() < 1) {
                        Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                        tracker.setPageEnd(true);
                    } else {
                        // Appends to the same list the adapter holds, so the redraw below shows
                        // the new rows.
                        getNews.listData.addAll(tempNews.listData);
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), "获取数据失败!", Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike: stops the refresh spinner, clears the in-flight
        // flag and removes the footer.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
        mListView.removeFooterView(footerView);
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Category mode: the legacy Channel reply as the GetNews the handler reads.
     */
    private GetNews toGetNews(Channel channel) {
        GetNews news = new GetNews();
        // Each slide becomes a banner for the list header. Its newsid is parsed as an int.
        for (SlideShow slideShow : channel.slideShows) {
            GetNews.Banner banner = news.new Banner();
            banner.picUrl = slideShow.pic;
            banner.picTitle = slideShow.title;
            banner.newsId = Integer.parseInt(slideShow.newsid);
            news.indexPictures.add(banner);
        }
        for (News item : channel.newses) {
            news.listData.add(toArticle(item));
        }
        return news;
    }

    /**
     * An older feed row as the Article that ContentAdapter shows: title, id (0 when not numeric),
     * pictures, source and the date of its "yyyy-MM-dd HH:mm" formattime.
     */
    static Article toArticle(News item) {
        Article article = new Article();
        article.title = item.title;
        // For example, "123" becomes 123 and "a1" becomes 0.
        article.newsId = item.newsid.matches("\\d+") ? Integer.parseInt(item.newsid) : 0;
        article.pictureList = item.pics;
        article.originName = item.from;
        // Parsing with a ParsePosition returns null when the text does not match, instead of
        // throwing.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(item.formattime), new ParsePosition(0));
        // Seconds since the epoch, cast to int, or 0 when the date did not parse.
        article.displayDate = date == null ? 0 : (int) (date.getTime() / 1000);
        return article;
    }

    /**
     * Keeps the header in headerView so a later refresh can remove it.
     */
    private void addHeaderView(ArrayList<GetNews.Banner> infos) {
        headerView = new ContentListViewHeaderView(getActivity(), infos);
        mListView.addHeaderView(headerView);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The banner header takes position 0, so rows start at 1. For example, position 1
            // becomes data index 0.
            if (mListView.getHeaderViewsCount() > 0)
                position -= 1;
            // The loading footer sits past the last row.
            if (position >= contentAdapter.getDataList().size()) return;
            // Topic rows from checkSubject open TopicActivity with id and name; all other rows
            // open DetailsActivity by newsId.
            if (contentAdapter.getDataList().get(position).type == 1) {
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topicId", contentAdapter.getDataList().get(position).newsId);
                intent.putExtra("topicName", contentAdapter.getDataList().get(position).title);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("newsid", contentAdapter.getDataList().get(position).newsId);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the column's category tabs; category pages have no column of their own.
            if (column == null) {
                return;
            }
            // channelId is compared as a string.
            if (LOCAL_CHANNEL.equals(String.valueOf(column.channelId))) {
                // The city tabs are this channel's menu, kept in CityList for the screen.
                Api.getChannelMenus(LOCAL_CHANNEL, Menus.class, mApiHandler, "onApiCityListUpdate");
                return;
            }
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra("pname", column.channelName);
            intent.putExtra("pid", String.valueOf(column.channelId));
            intent.putExtra("cid", String.valueOf(column.channelId));
            startActivity(intent);
        }
    };

    /**
     * On success, stores the menus in the static CityList.sCitylist before opening the location
     * screen, which receives the cid from CityList.getLocationCid(). A failed request does
     * nothing.
     */
    public void onApiCityListUpdate(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            CityList.sCitylist = (Menus) msg.obj;
            Intent intent = new Intent(getActivity(), CategoryLocationActivity.class);
            intent.putExtra("pname", column.channelName);
            intent.putExtra("pid", LOCAL_CHANNEL);
            intent.putExtra("cid", CityList.getLocationCid());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A settings change redraws the rows once, then clears the global flag.
        if (contentAdapter != null && GlobalEnv.SETTING_CHANGE) {
            contentAdapter.notifyDataSetChanged();
            GlobalEnv.SETTING_CHANGE = false;
        }
    }
}
