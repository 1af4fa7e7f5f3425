/*
 * Shows the user's profile page: a login button and avatar, entries that open message, vote,
 * thread, comment, favorite, settings and web pages, and exit and delete-account rows that appear
 * only while logged in. Login takes one of two third-party paths: the UMeng share API for the
 * WEIXIN platform or the Tencent QQ SDK. Each path stores the nickname, avatar URL and openid in
 * the last* fields and then calls Api.loginByWeixin, whose reply arrives in
 * OnApiLoginWeixinResult. The isLogin flag mirrors LoginUtil.isLogin() and gates the entries that
 * need an account; it is refreshed in onCreateView, onResume, after a login reply, on exit and
 * after account deletion. The QQ path only completes if onActivityResult hands the SDK's returned
 * intent back to it.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.FavoriteActivity;
import com.pellevia.android.activitys.MessageCenterActivity;
import com.pellevia.android.activitys.MySurveyActivity;
import com.pellevia.android.activitys.SettingFontActivity;
import com.pellevia.android.activitys.SettingsActivity;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Login;
import com.pellevia.android.api.Response;
import com.pellevia.android.env.GlobalEnv;
import com.pellevia.android.third.QQUserInfo;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.views.FontPopupWindow;
import com.pellevia.android.views.LoginPopupWindow;
import com.pellevia.android.widget.CommonDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every row bound in onCreateView, so onClick dispatches on the
 * view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{

    private TextView userTextView;
    private ImageView headImage;
    private LoginPopupWindow loginPopupWindow;
    private FontPopupWindow fontPopupWindow;
    private View mAnchorView;
    /**
     * Cached copy of LoginUtil.isLogin(). It starts false, so the page counts as logged out until
     * onCreateView or onResume finds a stored login.
     */
    private boolean isLogin = false;
    private LinearLayout mExitView;
    private LinearLayout mUnregiterView;
    /**
     * Created in onCreateView, so loginQQ, getUserInfo and the QQ listeners rely on the view
     * having been created first.
     */
    private Tencent mTencent;

    /**
     * Profile data from the most recent third-party authorization. OnApiLoginWeixinResult reads
     * the nickname and avatar from these fields, so both login paths must fill them before calling
     * the server.
     */
    public String lastNickName;
    public String lastAvator;
    public String lastOpenId;

    /**
     * Receives the WEIXIN profile requested by loginWeixin through UMShareAPI.getPlatformInfo; on
     * success it forwards the profile to the server as login type 1.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The openid, name and profile_image_url keys are read from the platform map; a
            // missing key leaves the matching field null.
            lastOpenId = map.get("openid");
            lastNickName = map.get("name");
            lastAvator = map.get("profile_image_url");
            // The string names the public callback method on this fragment that receives the reply
            // through mApiHandler; the same method serves both login paths.
            Api.loginByWeixin(1, lastOpenId, lastNickName, lastAvator,mApiHandler,"OnApiLoginWeixinResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    //登陆时用的listener
    private final IUiListener loginUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jsonResponse = (JSONObject) response;
                // Only a ret of 0 continues the login; any other code leads to nothing being
                // shown.
                if (null != jsonResponse && jsonResponse.getInt("ret") == 0) {
                    String openID = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");
                    // The openid and token must be set on mTencent before getUserInfo runs,
                    // because getUserInfo builds its request from mTencent.getQQToken().
                    mTencent.setOpenId(openID);
                    mTencent.setAccessToken(accessToken, expires);

                    getUserInfo();

                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(final UiError uiError) {
            Toast.makeText(getActivity(),"授权失败:"+uiError.errorCode,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    };

    //登陆成功后获取用户信息时用的listener
    private final IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onComplete(final Object response) {
            try {
                JSONObject jsonResponse = (JSONObject) response;
                // On ret 0 the profile is parsed with the openid stored by loginUiListener; any
                // other ret shows a failure toast.
                if (jsonResponse.getInt("ret") == 0) {
                    QQUserInfo userInfo = QQUserInfo.parser(jsonResponse,mTencent.getOpenId());
                    lastOpenId = userInfo.openid;
                    lastNickName=userInfo.nickname;
                    lastAvator=userInfo.headimgurl;

                    // QQ profiles go to the same server call as WEIXIN ones and are told apart by
                    // login type 2.
                    Api.loginByWeixin(2,userInfo.openid,userInfo.nickname,userInfo.headimgurl,mApiHandler,"OnApiLoginWeixinResult");


                }else{
                    Toast.makeText(getActivity(),"授权失败",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.activity_my, null);
        userTextView = (TextView) view.findViewById(R.id.mine_login_btn);
        userTextView.setOnClickListener(this);

        headImage = (ImageView) view.findViewById(R.id.headimage);
        headImage.setOnClickListener(this);

        view.findViewById(R.id.mine_me_message_container).setOnClickListener(this);
        view.findViewById(R.id.mine_me_box).setOnClickListener(this);
        view.findViewById(R.id.mine_me_my_vote).setOnClickListener(this);
        view.findViewById(R.id.mine_me_poll).setOnClickListener(this);
        view.findViewById(R.id.mine_me_thread).setOnClickListener(this);
        view.findViewById(R.id.mine_me_comment).setOnClickListener(this);
        view.findViewById(R.id.mine_me_favorite).setOnClickListener(this);
        view.findViewById(R.id.mine_me_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_me_settings).setOnClickListener(this);
        view.findViewById(R.id.mine_me_about).setOnClickListener(this);
        view.findViewById(R.id.mine_me_privacy).setOnClickListener(this);
        view.findViewById(R.id.mine_me_greement).setOnClickListener(this);
        mExitView = (LinearLayout) view.findViewById(R.id.mine_me_exit);
        mExitView.setOnClickListener(this);
        mUnregiterView=(LinearLayout) view.findViewById(R.id.mine_me_unregister);
        mUnregiterView.setOnClickListener(this);

        mAnchorView = view.findViewById(R.id.photoanchor);

        // Sets the initial state from the stored login. Unlike onResume, this load has no
        // placeholder, and the else branch leaves isLogin at its default of false.
        if (LoginUtil.isLogin()) {
            userTextView.setText(LoginUtil.getNickName());
            String url = LoginUtil.getAvator();
            Glide.with(getContext()).load(url).into(headImage);
            isLogin = true;
            mExitView.setVisibility(View.VISIBLE);
            mUnregiterView.setVisibility(View.VISIBLE);
        }else{
            mExitView.setVisibility(View.GONE);
            mUnregiterView.setVisibility(View.GONE);
        }

        // The QQ client is created after the views and uses the app id from GlobalEnv.
        mTencent=Tencent.createInstance(GlobalEnv.QQId,getActivity());



        return view;
    }



    /**
     * Builds the popup once and caches it. Its listener calls this getter again, which returns the
     * same cached instance, to dismiss it after cancel or after starting a login.
     */
    private LoginPopupWindow getLoginPopupWindow() {
        if (loginPopupWindow == null) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.login_cancle:
                            getLoginPopupWindow().dissmiss();
                            break;
                        case R.id.login_weixin:
                            loginWeixin();
                            getLoginPopupWindow().dissmiss();
                            break;
                        case R.id.login_qq:
                            loginQQ();
                            getLoginPopupWindow().dissmiss();
                            break;
                    }
                }
            });
        }
        return loginPopupWindow;
    }

    /**
     * Creates the font popup on first request and caches it for later calls.
     */
    private FontPopupWindow getFontPopupWindow() {
        if (fontPopupWindow == null) {
            fontPopupWindow = new FontPopupWindow(getActivity());
        }
        return fontPopupWindow;
    }
    /**
     * Runs again after returning from any launched activity. It re-reads LoginUtil so the name,
     * avatar and the exit and delete rows match the stored state; the logged-out branch also
     * restores the login text and default avatar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LoginUtil.isLogin()) {
            userTextView.setText(LoginUtil.getNickName());
            String url = LoginUtil.getAvator();
            Glide.with(getContext()).load(url).placeholder(R.mipmap.headimage).into(headImage);
            isLogin = true;
            mExitView.setVisibility(View.VISIBLE);
            mUnregiterView.setVisibility(View.VISIBLE);
        }else{
            isLogin=false;
            userTextView.setText("登录");
            headImage.setImageDrawable(getResources().getDrawable(R.mipmap.headimage));
            mExitView.setVisibility(View.GONE);
            mUnregiterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Entries that need an account show the login popup at mAnchorView and return while
        // isLogin is false. The box, font, settings and web-page entries open without a check.
        switch (view.getId()) {
            case R.id.headimage:
            case R.id.mine_login_btn:
                // Tapping the avatar or name while logged in does nothing.
                if (!isLogin) {
                    getLoginPopupWindow().show(mAnchorView);
                }
                break;
            case R.id.mine_me_message_container:
                if (!isLogin) {
                    getLoginPopupWindow().show(mAnchorView);
                    return;
                }

                Intent messageIntent = new Intent(getActivity(), MessageCenterActivity.class);
                messageIntent.putExtra("mType", MessageCenterActivity.PAGE_MESSAGE_CENTER);
                startActivity(messageIntent);
                break;
            case R.id.mine_me_box:
                Intent boxIntent = new Intent(getActivity(), MessageCenterActivity.class);
                boxIntent.putExtra("mType", MessageCenterActivity.PAGE_MY_BOX);
                startActivity(boxIntent);
                break;
            case R.id.mine_me_poll:
            case R.id.mine_me_thread:
            case R.id.mine_me_comment:
                if (!isLogin) {
                    getLoginPopupWindow().show(mAnchorView);
                    return;
                }
                // Maps the tapped id to a page: poll gives PAGE_MY_VOTE, thread gives
                // PAGE_MY_THREAD, and comment, the only id left, gives PAGE_MY_COMMENT.
                int mType = view.getId() == R.id.mine_me_poll ? MessageCenterActivity.PAGE_MY_VOTE
                        : view.getId() == R.id.mine_me_thread ? MessageCenterActivity.PAGE_MY_THREAD : MessageCenterActivity.PAGE_MY_COMMENT;
                startActivity(new Intent(getActivity(), MessageCenterActivity.class).putExtra("mType", mType));
                break;
            case R.id.mine_me_my_vote:
                if (!isLogin) {
                    Toast.makeText(getActivity(), "请登录后查看", Toast.LENGTH_LONG).show();
                    getLoginPopupWindow().show(mAnchorView);
                    return;
                }
                startActivity(new Intent(getActivity(), MySurveyActivity.class));
                break;
            case R.id.mine_me_favorite:
                if (!isLogin) {
                    Toast.makeText(getActivity(), "请登录后查看", Toast.LENGTH_LONG).show();
                    getLoginPopupWindow().show(mAnchorView);
                    return;
                }
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case R.id.mine_me_setting:
                startActivity(new Intent(getActivity(), SettingFontActivity.class));
                break;
            case R.id.mine_me_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.mine_me_about:
                Intent aboutIntent = new Intent(getActivity(), WebViewActivity.class);
                aboutIntent.putExtra("url", "https://news-app.example/about_us.html");
                aboutIntent.putExtra("title", "关于我们");
                startActivity(aboutIntent);
                break;
            case R.id.mine_me_privacy:
                Intent pravicyIntent = new Intent(getActivity(), WebViewActivity.class);
                pravicyIntent.putExtra("url", "https://news-app.example/private.html");
                pravicyIntent.putExtra("title", "隐私声明");
                startActivity(pravicyIntent);
                break;
            case R.id.mine_me_exit:
                // Logs out locally only, with no server call. It clears the stored login and
                // resets the header the same way onResume's logged-out branch does.
                LoginUtil.clearLogin();
                isLogin = false;
                mExitView.setVisibility(View.GONE);
                mUnregiterView.setVisibility(View.GONE);
                userTextView.setText("登录");
                headImage.setImageDrawable(getResources().getDrawable(R.mipmap.headimage));
                break;
            case R.id.mine_me_greement:
                Intent argeementIntent = new Intent(getActivity(), WebViewActivity.class);
                argeementIntent.putExtra("url", "https://news-app.example/agreement.html");
                argeementIntent.putExtra("title", "用户协议");
                startActivity(argeementIntent);
                break;
            case R.id.mine_me_unregister:
                // Account deletion goes through a confirm dialog; only the confirm button sends
                // the request.
                showUnregisterDialog("删除用户将删除您的所有信息和数据");
                break;


        }
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and calls Api.unRegister, whose reply is
     * handled by OnUnregisterUpdate.
     */
    private void showUnregisterDialog(String title) {
        final CommonDialog commonDialog = new CommonDialog(getActivity());
        commonDialog.setTitle(title)
                .setCancleBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                }).setOkBtn("删除用户", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                Api.unRegister(mApiHandler,"OnUnregisterUpdate");
            }
        });
        commonDialog.show();
    }

    /**
     * 微信登陆的接口
     */
    private void loginWeixin() {
        // Asks UMeng for the WEIXIN profile; the result arrives in authListener.
        UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
    }

    private void loginQQ(){
        // Starts QQ authorization with scope all. The SDK returns through onActivityResult, which
        // passes the data to loginUiListener.
        mTencent.login(this, "all", loginUiListener);
    }

    //微信登录回调
    public void OnApiLoginWeixinResult(Message msg){
        // Only API_OK replies are handled; any other reply leaves the page logged out. The stored
        // login is cleared before the new token is written. The name and avatar come from the
        // last* fields set by the authorization callback, not from the server reply.
        if(msg.arg1==Api.API_OK){
            Response result=(Response) msg.obj;
            Login loginData=(Login)result.data;

            LoginUtil.clearLogin();
            LoginUtil.updateLoginToken(loginData);
            LoginUtil.updateLoginInfo(lastNickName, lastAvator);

            isLogin = true;
            userTextView.setText(LoginUtil.getNickName());
            mExitView.setVisibility(View.VISIBLE);
            mUnregiterView.setVisibility(View.VISIBLE);
            String url = LoginUtil.getAvator();
            // The image loads into a SimpleTarget that sets the drawable on headImage itself,
            // rather than loading straight into the view.
            Glide.with(getContext()).load(url).placeholder(R.mipmap.headimage).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    headImage.setImageDrawable(resource);
                }
            });
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Requests the QQ profile using the token set in loginUiListener; the reply goes to
     * userInfoListener.
     */
    public void getUserInfo(){

        UserInfo info = new UserInfo(getActivity(), mTencent.getQQToken());
        info.getUserInfo(userInfoListener);

    }

    /**
     * Forwards every result to the Tencent SDK so loginUiListener receives the QQ authorization.
     * The data is also passed to handleResultData before the base class sees the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginUiListener);
        // 11101: QQ 登录的请求码
        if(requestCode == 11101) {
            Tencent.handleResultData(data, loginUiListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the reply from Api.unRegister. On API_OK it clears the stored login and resets the
     * header exactly as the exit row does; otherwise nothing changes.
     */
    public void OnUnregisterUpdate(Message msg){
        if(msg.arg1==Api.API_OK){
            LoginUtil.clearLogin();
            isLogin = false;
            mExitView.setVisibility(View.GONE);
            mUnregiterView.setVisibility(View.GONE);
            userTextView.setText("登录");
            headImage.setImageDrawable(getResources().getDrawable(R.mipmap.headimage));
        }
    }
}
