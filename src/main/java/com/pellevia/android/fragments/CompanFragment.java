/*
 * Shows a paged, pull-to-refresh company list that only logged-in VIP users can load. updateData
 * checks for a stored login uid and otherwise shows a login dialog. When logged in, it requests
 * VIP info, and a VIP status of 1 loads page 0 the first time only. Api calls pass mApiHandler and
 * the name of one of this class's reply methods, which read arg1 as the status and obj as the
 * result. pageNo decides whether a list reply replaces or extends dataSource, and follow taps
 * change one row in place.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.CompanyActivity;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.OpinionActivity;
import com.pellevia.android.adapters.CompanyAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Company;
import com.pellevia.android.api.ResponseData;
import com.pellevia.android.api.VipInfo;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.CommonDialog;
import com.pellevia.android.widget.OnPageListener;
import com.pellevia.android.widget.ViewPageTracker;

import java.util.ArrayList;

public class CompanFragment extends BaseFragment {

    private ListView mListView;
    /**
     * Page of the latest list request. updateDataImpl sets it before sending, and the reply
     * handler treats 0 as a full reload.
     */
    private int pageNo = 0;
    private ViewPageTracker tracker;
    private CompanyAdapter companyAdapter;
    private CommonDialog vipDialog;

    public ArrayList<Company> dataSource = new ArrayList<Company>();

    private PullRefreshLayout pullRefreshLayout = null;
    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Resets both this field and the tracker to page 0, so the reply replaces the list
            // instead of appending to it.
            pageNo = 0;
            tracker.setmPage(0);
            updateDataImpl(pageNo);
        }
    };
    /**
     * Reported to ViewPageTracker through isRequesting(). It starts true and is cleared when any
     * company-list reply arrives.
     */
    private boolean isRequesting = true;
    private CommonDialog loginAlertDialog;
    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public void onScrollY(float y) {

        }

        @Override
        public void onPageStart(int page) {
            // Sends the page request and shows the footer row until onApiUpdateCompanyList removes
            // it.
            updateDataImpl(page);
            isRequesting = true;
            mListView.addFooterView(footerView);
            if (companyAdapter != null){
                companyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int isVisible) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The loading footer sits past the last row.
            if (position >= dataSource.size()) return;
            // Only followed companies (isFocus 1) open CompanyActivity; others get a toast
            // instead.
            if (dataSource.get(position).isFocus == 1) {
                Intent intent = new Intent(getActivity(), CompanyActivity.class);
                intent.putExtra("companyId", dataSource.get(position).companyId);
                intent.putExtra("companyName", dataSource.get(position).companyName);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "您还未关注该企业，无法查看", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Holds only the most recently tapped row, which OnUpdateFocusResult flips when the reply
     * succeeds.
     */
    private int lastPosition = -1;

    private CompanyAdapter.FocusClick focusClick = new CompanyAdapter.FocusClick() {
        @Override
        public void onClick(int postion) {

            // Sends the opposite of the row's current state: isFocus 1 sends 0, and any other
            // value sends 1.
            Api.focusCompany(dataSource.get(postion).isFocus == 1 ? 0 : 1,
                    dataSource.get(postion).companyId,
                    ResponseData.class,
                    mApiHandler,
                    "OnUpdateFocusResult");
            lastPosition = postion;
        }
    };

    private View footerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginAlertDialog = new CommonDialog(getActivity());
        loginAlertDialog.setTitle("请登录后查看，是否登录?")
                .setCancleBtn("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginAlertDialog.dismiss();
                    }
                })
                .setOkBtn("登录", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginAlertDialog.dismiss();
                        // Request code 123 is matched in onActivityResult to rerun updateData
                        // after the login screen closes.
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_listview, null);

        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);
        // The tracker reports paging through onPageListener; starting it at page 0 matches pageNo.
        tracker = new ViewPageTracker(onPageListener);
        tracker.setmPage(0);
        footerView = inflater.inflate(R.layout.footer_view, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FRGMENT", "COMPANY");
    }

    @Override
    public void updateData() {
        super.updateData();
        // The VIP check runs on every updateData while logged in. The list is loaded here only
        // once because of isFirst; later loads come from refresh or paging.
        if (checkLogin()){
            checkIsVip();
        }
    }
    private boolean checkLogin() {
        boolean isLogin;
        if (hasLogin()) {
            isLogin = true;
        } else {
            loginAlertDialog.setTitle("请登录后查看，是否登录?");
            loginAlertDialog.show();
            isLogin = false;
        }
        return isLogin;
    }
    private boolean isFirst = true;

    private void checkIsVip() {
        Api.getVipInfo(VipInfo.class, mApiHandler, "onApiCheckVip");
    }

    public void onApiCheckVip(Message message) {
        // Only a reply whose arg1 equals 1 is handled; any other reply is ignored.
        if (message.arg1 == 1) {
            VipInfo info =(VipInfo) message.obj;
            if (info.vipstatus == 1) {
                if (isFirst) {
                    updateDataImpl(pageNo);
                    isFirst = false;
                }
            } else {
                // A non-VIP user sees the server's vipinfo text with a single button that calls
                // backToZhuanbao. That call casts getActivity() to OpinionActivity, so this
                // fragment must be hosted there.
                vipDialog = new CommonDialog(getActivity());
                vipDialog.setTitle(info.vipinfo);
                vipDialog.setHideCancle().setOkBtn("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        vipDialog.dismiss();
                        ((OpinionActivity)getActivity()).backToZhuanbao();
                    }
                });
                vipDialog.show();
            }
        }
    }
    private boolean hasLogin() {

        // A user counts as logged in when a non-empty "login_uid" is stored in shared preferences.
        boolean isLogined = !TextUtils.isEmpty(SharedPrefUtils.getString("login_uid", ""));
        return isLogined;
    }

    private void updateDataImpl(int page) {

        pageNo = page;

        Api.getCompanyList(page, Company.class, mApiHandler, "onApiUpdateCompanyList");
    }

    public void onApiUpdateCompanyList(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            Company ret = (Company) msg.obj;
            // Page 0 builds a fresh adapter and replaces dataSource. Other pages append their
            // rows, and an empty page shows a finished toast.
            if (pageNo == 0) {
                //更新数据
                companyAdapter = new CompanyAdapter(getContext());
                dataSource.clear();
                dataSource.addAll(ret.datas);
                companyAdapter.setDataSource(dataSource);
                companyAdapter.setFocusClick(focusClick);
                mListView.setAdapter(companyAdapter);
                tracker.setPageEnd(true);
            } else {
                //追加数据
                if (ret.datas.size() < 1) {
                    Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);
                } else {
                    dataSource.addAll(ret.datas);
                    tracker.setPageEnd(true);
                }
            }
        }
        // Runs for failed replies too, so the refresh spinner, loading flag and footer are reset
        // after every list reply.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
        mListView.removeFooterView(footerView);
        if (companyAdapter != null) {
            companyAdapter.notifyDataSetChanged();
        }
    }

    public void OnUpdateFocusResult(Message msg) {
        if (Api.API_OK == msg.arg1) {
            ResponseData ret = (ResponseData) msg.obj;
            if ("success".equals(ret.state)) {
                // Flips the row the request was sent for: 1 becomes 0 and any other value becomes
                // 1, matching the value focusClick sent.
                dataSource.get(lastPosition).isFocus = dataSource.get(lastPosition).isFocus == 1 ? 0 : 1;
                companyAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), ret.toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reruns the login and VIP check whatever the resultCode is, so cancelling the login
        // screen shows the login dialog again.
        if (requestCode == 123){
            updateData();
        }
    }
}
