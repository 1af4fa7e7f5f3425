/*
 * Shows a vote's entries as a list fetched for the vote id carried in the "voteinfo" extra, with a
 * header holding the vote's title, description, image, rank and info buttons and a text search.
 * onCreate starts the fetch, and onApiUpdateVote builds the adapter over dataSource, adds the
 * header and picks an image or colour background; only after that can the header controls run.
 * Votes go through vote(), which either calls the vote API or asks the user to log in, and on
 * success onApiVoteResult raises the local count of the tapped entry. Login state lives in
 * isLogin, read once from saved preferences and set again when an activity returns result code 1.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.adapters.VoteAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.api.News;
import com.pellevia.android.api.VoteDetails;
import com.pellevia.android.api.VoteInfo;
import com.pellevia.android.utils.DensityUtil;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.UIUtils;
import com.pellevia.android.widget.CommonDialog;

import java.util.ArrayList;

/**
 * 投票页面 - 原生投票列表
 */
public class VoteNativeActivity extends BaseTitleActivity {
    private ListView mListView = null;
    private ImageView mainImageBgView;
    private View mainColorBgView;
    private TextView mButtonRank, mButtonInfo;
    /**
     * Vote summary passed in by the caller; every request in this class uses its voteid, so the
     * extra has to be present.
     */
    private News.VoteInfo voteInfo = null;
    /**
     * Full entry list from the last successful fetch; startSearch filters from this list, not from
     * dataSource.
     */
    private VoteDetails voteDetails = null;
    /**
     * Position of the last tapped vote button, kept so that onApiVoteResult can find the same
     * entry when the reply arrives later.
     */
    private int voteIndex = 0;
    private VoteAdapter voteAdapter = null;
    private Button mSearchBtn;
    private EditText mSearchWord;
    /**
     * Set in onCreate from a non-empty saved username and again by onActivityResult; nothing in
     * this class sets it back to false.
     */
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voteInfo = (News.VoteInfo) this.getIntent().getSerializableExtra("voteinfo");
        setScreenTitle("投票");
        // Any non-empty saved username counts as logged in; the server is not asked.
        if (!TextUtils.isEmpty(SharedPrefUtils.getString("login_username", ""))){
            isLogin = true;
        }
        // The last argument matches the public callback onApiUpdateVote, which handles the reply,
        // so keep the two names in step.
        Api.getVoteDetails(voteInfo.voteid, VoteDetails.class, mApiHandler, "onApiUpdateVote");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_listview, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        mainImageBgView = (ImageView) view.findViewById(R.id.vote_image_main_bg);
        mainColorBgView = view.findViewById(R.id.vote_color_main_bg);
        return view;
    }


    /**
     * Builds the list header from voteInfo fields and wires its three controls; it is called only
     * after the details have loaded, so startSearch can rely on voteDetails and voteAdapter.
     */
    private View getHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.vote_header, null);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.vote_title);
        // The width passed is the screen width minus 30dp, and the title string goes in as an
        // argument; the view's own text is then set empty.
        UIUtils.adjustTvTextSize(tvTitle, DensityUtil.getScreenWidth(this)-DensityUtil.dip2px(this,30), voteInfo.votename);
        tvTitle.setText("");
        TextView tvDes = (TextView)headerView.findViewById(R.id.vote_des);
        tvDes.setText(voteInfo.description);

        ImageView imageView = (ImageView)headerView.findViewById(R.id.vote_title_image);
        Glide.with(this).load(voteInfo.top1image).into(imageView);

        mButtonRank = (TextView)headerView.findViewById(R.id.vote_header_rank);
        mButtonRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VoteNativeActivity.this,VoteResultActivity.class);
                intent.putExtra("voteId", voteInfo.voteid);
                startActivity(intent);
            }
        });

        mButtonInfo = (TextView)headerView.findViewById(R.id.vote_header_info);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply goes to onUpdateVoteInfo, which opens the info page only when the
                // server reports 200.
                Api.getVoteInfo(voteInfo.voteid, VoteInfo.class, mApiHandler, "onUpdateVoteInfo");
            }
        });

        mSearchBtn = (Button) headerView.findViewById(R.id.vote_search);
        mSearchWord = (EditText) headerView.findViewById(R.id.vote_search_input);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

        return headerView;
    }

    /**
     * Refills dataSource in place from the full list. With a word, it keeps the entries whose
     * title or description contains that word as a case-sensitive substring; with an empty box, it
     * restores every entry. For example, "Park" keeps an entry titled "City Park" but drops one
     * titled "city park".
     */
    private void startSearch(){
        String word = mSearchWord.getText().toString();

        dataSource.clear();
        if(!TextUtils.isEmpty(word)){
            for(int i=0; i<voteDetails.items.size(); i++){
                if(voteDetails.items.get(i).title.indexOf(word) != -1 || voteDetails.items.get(i).description.indexOf(word) != -1){
                    dataSource.add(voteDetails.items.get(i));
                }
            }
        }else{
            dataSource.addAll(voteDetails.items);
        }
        voteAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the details reply; on any result other than API_OK nothing is built, so the list
     * stays empty and the header with its search and rank controls never appears.
     */
    public void onApiUpdateVote(Message msg){
        if(msg.arg1 == Api.API_OK){
            voteDetails = (VoteDetails) msg.obj;
            // With no background image, the plain colour view is shown. Otherwise the image view
            // is shown at once and gets its bitmap later, when the asynchronous Glide load
            // completes.
            if (TextUtils.isEmpty(voteDetails.bgimage)){
                mainImageBgView.setVisibility(View.GONE);
                mainColorBgView.setVisibility(View.VISIBLE);
            }else {
                mainImageBgView.setVisibility(View.VISIBLE);
                mainColorBgView.setVisibility(View.GONE);
                Glide.with(this).load(voteDetails.bgimage).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), resource);
                        mainImageBgView.setBackground(bd);
                    }
                });
            }
            // dataSource is the list handed to the adapter, and both this method and startSearch
            // change it in place before calling notifyDataSetChanged.
            voteAdapter = new VoteAdapter(this);
            dataSource.addAll(voteDetails.items);
            voteAdapter.setDataList(dataSource, voteDetails.itemimage);
            voteAdapter.setOnVoteClickListener(onVoteClickListener);
            mListView.setAdapter(voteAdapter);

            View headerView = getHeaderView();
            mListView.addHeaderView(headerView);
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entries currently shown, either all of voteDetails.items or the subset matching the last
     * search; click positions are used directly as indexes into this list.
     */
    private ArrayList<VoteDetails.Item> dataSource = new ArrayList<VoteDetails.Item>();
    public VoteAdapter.OnVoteClickListener onVoteClickListener = new VoteAdapter.OnVoteClickListener() {
        @Override
        public void onVoteClick(int position) {
            // Stored before the request is sent so the asynchronous result can find the same
            // entry.
            voteIndex = position;
            VoteDetails.Item item = dataSource.get(voteIndex);
            vote(item.voteid, item.itemid);
        }

        @Override
        public void onLinkClick(int position) {
            VoteDetails.Item item = dataSource.get(position);
            link(item.link, item.title, item.voteid, item.itemid);
        }
    };

    /**
     * Calls the vote API only when isLogin is set; otherwise the login prompt appears, and the tap
     * is not repeated after a successful login.
     */
    private void vote(String voteId, String itemId){
        if (isLogin){
            Api.vote(voteId,itemId, CommonResult.class, mApiHandler, "onApiVoteResult");
        }else{
            showLoginDialog("参加投票活动，需要登录中国环境，您现在是否登录?");
        }

    }

    /**
     * Opens the entry's link in WebViewActivity with type 1, which makes that screen show its vote
     * area for this voteid and itemid.
     */
    private void link(String url, String title, String voteid, String itemId){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("source" , url);
        intent.putExtra("title" , title);
        intent.putExtra("type" , 1);
        intent.putExtra("voteid", voteid);
        intent.putExtra("itemid", itemId);
        startActivity(intent);
    }
	
	/**
	 * result.info is shown whatever the outcome; only error code 200 counts as a successful vote
	 * and adds one to the local count, without fetching the details again.
	 */
	public void onApiVoteResult(Message msg){
		if(msg.arg1 == Api.API_OK){
		    CommonResult result = (CommonResult)msg.obj;
			UIUtils.showToast(this, result.info);
            if(result.error == 200) {
                // voteIndex is a position in the (possibly filtered) dataSource
                dataSource.get(voteIndex).votes++;
                voteAdapter.notifyDataSetChanged();
            }
		}
	}

    public void onUpdateVoteInfo(Message msg){
        if(msg.arg1 == Api.API_OK){
            // This local VoteInfo is the server reply and hides the voteInfo field taken from the
            // intent.
            VoteInfo voteInfo = (VoteInfo)msg.obj;
            if(voteInfo.error==200) {
                Intent intent = new Intent(this, VoteActivity.class);
                intent.putExtra("title", voteInfo.pagetitle);
                intent.putExtra("url", voteInfo.pageurl);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        }
    }

    /**
     * Cancel closes the dialog and finishes this activity; Login opens LoginActivity for a result
     * with request code 123.
     */
    private void showLoginDialog(String title){
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(title).setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                finish();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                Intent intent = new Intent(VoteNativeActivity.this, LoginActivity.class);
                startActivityForResult(intent, 123);
            }
        });
        commonDialog.show();
    }
    /**
     * Any returning activity with result code 1 marks the user as logged in; requestCode is not
     * checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==1){
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
        }
    }
}
