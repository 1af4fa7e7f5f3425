/*
 * Resets a forgotten password in two steps: request an SMS code for the entered mobile number,
 * then submit the number, code and new password with Api.forget. A successful code request
 * disables the send button and starts a background countdown that rewrites its label each second
 * through mUiHandler, then re-enables it. Both server calls answer through mApiHandler into the
 * methods whose names are passed as strings.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;

public class ForgetActivity extends BaseTitleActivity implements View.OnClickListener{

    private EditText mobileEdit;
    private EditText verifyEdit;
    private EditText pwEdit;
    private EditText repwEdit;
    private TextView mSendCode;
    /**
     * Created with the activity, so it posts to the thread that built the activity; the countdown
     * thread goes through it to touch views.
     */
    protected Handler mUiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("忘记密码");

    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.forget_activity, null);
        view.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
        view.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
        mobileEdit = (EditText)view.findViewById(R.id.reg_mobile_edittext);
        verifyEdit = (EditText)view.findViewById(R.id.reg_verify_edittext);
        pwEdit = (EditText)view.findViewById(R.id.login_password_edittext);
        repwEdit = (EditText)view.findViewById(R.id.login_repassword_edittext);
        mSendCode = (TextView)view.findViewById(R.id.reg_get_verify_code);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.reg_get_verify_code:
                get_verify_code();
                break;

            case R.id.reg_reg_btn:
                register(mobileEdit.getText().toString());
                break;
        }

    }

    private void get_verify_code(){
        String mobile = mobileEdit.getText().toString();
        // Only the length is checked: 11 or more characters are sent as typed, while a
        // 10-character entry is refused.
        if (mobile.length() < 11) {
            Toast.makeText(this,"手机号码格式错误",Toast.LENGTH_LONG).show();
        }else {
            Api.sendVerifySms("forgetpass", mobile, CommonResult.class, mApiHandler, "onApiVerifyResult");
        }
    }

    public void onApiVerifyResult(Message msg){
        if(msg.arg1 == Api.API_OK){
    		mSendCode.setEnabled(false);
    		new Thread(){
    			@Override
    			public void run() {
    				// Each pass sleeps first, so the label reads "60s" after one second and "1s"
    				// after sixty; an interrupt is only logged and the count goes on.
    				for (int i = 60; i > 0; i--) {
    					try {
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				    final String tip = i + "s";
    				    mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								mSendCode.setText(tip);
							}
    				    });
    				}
    				// Posted after the loop, so it runs after the last label update and restores
    				// the button and its text.
    				mUiHandler.post(new Runnable() {
    					@Override
    					public void run() {
    						mSendCode.setEnabled(true);
    						mSendCode.setText("获取验证码");
    					}
    				});
    			}
    		}.start();
        }
    }

    private void register(String mobile){
        String pwd = pwEdit.getText().toString();
        String repwd = repwEdit.getText().toString();
        String code = verifyEdit.getText().toString();
        // Requires both passwords non-empty and equal; the verification code and mobile number are
        // not checked here.
        if(TextUtils.isEmpty(repwd) || TextUtils.isEmpty(pwd) || !repwd.equals(pwd)){
            Toast.makeText(this,"请输入信息",Toast.LENGTH_LONG).show();
        }else {
            Api.forget(mobile,pwd,code,CommonResult.class,mApiHandler,"onApiRegisterResult");
        }
    }

    public void onApiRegisterResult(Message msg){
        if(msg.arg1 == Api.API_OK){
            CommonResult result =  (CommonResult)msg.obj;
            // Only error 200 counts as success and closes the screen; any other code shows
            // result.info and keeps it open, and a non-OK arg1 does nothing.
            if(result.error == 200){
                Toast.makeText(this,"修改成功,请使用新密码登录",Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(this,result.info,Toast.LENGTH_LONG).show();
            }
        }
    }
}
