package com.pellevia.android.activitys;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.api.Info;
import com.pellevia.android.cache.DataCache;
import com.pellevia.android.glid.GlideCatchUtil;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.FontDialog;

public class SettingsActivity extends BaseTitleActivity implements OnClickListener {

    private LinearLayout exitBtn;
    private RelativeLayout fontBtn;
    private RelativeLayout wifiBtn;
    private TextView textSizeView;
    private TextView wifiView;
    private FontDialog fontDialog = null;
    private FontDialog wifiDialog = null;
    private TextView cacheView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("设置");

        // exitBtn is used here, so initContentView must have assigned it by the time
        // super.onCreate returns. With no saved login token the exit row is hidden, but as
        // INVISIBLE it keeps its space.
        String token = SharedPrefUtils.getString("login_token", "");
        if (TextUtils.isEmpty(token)) {
            exitBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_settings, null);
        exitBtn = (LinearLayout) view.findViewById(R.id.settings_exit);
        exitBtn.setOnClickListener(this);

        fontBtn = (RelativeLayout) view.findViewById(R.id.settings_textsize);
        fontBtn.setOnClickListener(this);

        wifiBtn = (RelativeLayout) view.findViewById(R.id.settings_wifi);
        wifiBtn.setOnClickListener(this);

        textSizeView = (TextView) view.findViewById(R.id.settings_textsize_info);
        wifiView = (TextView) view.findViewById(R.id.settings_wifi_info);
        cacheView = (TextView) view.findViewById(R.id.settings_cache_size);

        view.findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.settings_aboutus).setOnClickListener(this);
        view.findViewById(R.id.settings_service).setOnClickListener(this);
        view.findViewById(R.id.settings_offical_website).setOnClickListener(this);
        view.findViewById(R.id.settings_copyright).setOnClickListener(this);
        view.findViewById(R.id.settings_feedback).setOnClickListener(this);


        // Fills the three value labels. updateView needs textSizeView, wifiView and cacheView,
        // which are assigned above.
        updateView();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each info row only starts a request here. The page opens later, in the handler whose
            // name is passed to Api.
            case R.id.settings_aboutus: // 关于我们
                Api.getAboutus(Info.class, mApiHandler, "onApiGetInfoAboutus");
                break;
            case R.id.settings_clear_cache:
                // Clears the Glide disk cache and the app's DataCache, then shows the size that
                // GlideCatchUtil reports afterwards.
                GlideCatchUtil.getInstance().clearCacheDiskSelf();
                DataCache.clearCache();
                Toast.makeText(SettingsActivity.this, "清除完毕", Toast.LENGTH_LONG).show();
                cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
                break;
            case R.id.settings_copyright:
                Api.getCopyRight(Info.class, mApiHandler, "onApiGetCopyRight");
                break;
            case R.id.settings_exit:// 注销
                Api.logout(CommonResult.class, mApiHandler, "onApiLogout");
                break;
            case R.id.settings_feedback: // 意见反馈
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.settings_offical_website: // 官方网站
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", "https://app.newsportal.example");
                intent1.putExtra("title", "官方网站");
                startActivity(intent1);
                break;
            case R.id.settings_service: // 服务协议
                Api.getProtool(Info.class, mApiHandler, "onApiGetProtool");
                break;
            case R.id.settings_textsize: // 字体设置
                // Each dialog is built once and then reused, so its dismiss listener is attached
                // only once. Type 0 serves text size and type 1 serves the Wi-Fi mode.
                if (fontDialog == null) {
                    fontDialog = new FontDialog(SettingsActivity.this);
                    fontDialog.setType(0);
                    fontDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateView();
                        }
                    });
                }
                fontDialog.show();
                break;
            case R.id.settings_wifi:
                if (wifiDialog == null) {
                    wifiDialog = new FontDialog(SettingsActivity.this);
                    wifiDialog.setType(1);
                    wifiDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateView();
                        }
                    });
                }
                wifiDialog.show();
                break;

            default:
                break;
        }
    }

    public void onApiLogout(Message msg) {
        // On failure nothing changes and the screen stays open. On success the server's info text
        // is shown, the local login is cleared, and result code 1 tells the caller that the user
        // logged out.
        if (msg.arg1 == Api.API_OK) {
            CommonResult data = (CommonResult) msg.obj;
            Toast.makeText(SettingsActivity.this, data.info, Toast.LENGTH_SHORT).show();

            LoginUtil.clearLogin();

            setResult(1);
            finish();
        }
    }

    public void onApiGetInfoAboutus(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            Info data = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", data.info);
            intent.putExtra("title", "关于我们");
            startActivity(intent);
        }
    }

    public void onApiGetProtool(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            Info data = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", data.info);
            intent.putExtra("title", "服务协议");
            startActivity(intent);

        }
    }

    public void onApiGetCopyRight(Message msg) {
        if (msg.arg1 == Api.API_OK) {
            Info data = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", data.info);
            intent.putExtra("title", "版权信息");
            startActivity(intent);
        }
    }

    private void updateView() {
        // With no saved value the index defaults to 1, the medium label. Any index outside 0 to 3
        // leaves the old label in place.
        int index = SharedPrefUtils.getInt("textsize", 1);
        switch (index) {
            case 0:
                textSizeView.setText("小");
                break;
            case 1:
                textSizeView.setText("中");
                break;
            case 2:
                textSizeView.setText("大");
                break;
            case 3:
                textSizeView.setText("特大");
                break;
            default:
                break;
        }
        // The Wi-Fi image mode also defaults to 1, the smart-download label, and unknown values
        // leave the label unchanged.
        int index2 = SharedPrefUtils.getInt("wifi", 1);
        switch (index2) {
            case 0:
                wifiView.setText("最佳效果(下载大图)");
                break;
            case 1:
                wifiView.setText("较省流量(智能下载)");
                break;
            case 2:
                wifiView.setText("极省流量(不下载图)");
                break;
            default:
                break;
        }
        // The cache size is refreshed on every call, including each time a dialog closes.
        cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
    }
}
