/*
 * Registration form. The user asks for an SMS code for a phone number, then submits the username,
 * password, repeated password, code and phone to Api.register. Each request names a public method
 * in this class that gets the reply through mApiHandler. A successful registration stores the
 * login in preferences and LoginUtil, then finishes the host activity. The protocol link fetches a
 * URL from the server and opens it in WebViewActivity.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.WebViewActivity;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.api.Info;
import com.pellevia.android.api.LoginInfo;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.SharedPrefUtils;

public class RegFragment extends BaseFragment implements View.OnClickListener{

    private EditText mobileEdit,repwEdit,verifyEdit,pwEdit,userEdit;
    private TextView mSendCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_reg, null);
        viewRoot.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
        viewRoot.findViewById(R.id.reg_reg_btn).setOnClickListener(this);

        mobileEdit = (EditText)viewRoot.findViewById(R.id.reg_mobile_edittext);
        verifyEdit = (EditText)viewRoot.findViewById(R.id.reg_verify_edittext);
        userEdit=(EditText)viewRoot.findViewById(R.id.login_username_edittext);
        pwEdit=(EditText)viewRoot.findViewById(R.id.login_password_edittext);
        repwEdit=(EditText)viewRoot.findViewById(R.id.login_repassword_edittext);
        mSendCode = (TextView)viewRoot.findViewById(R.id.reg_get_verify_code);

        viewRoot.findViewById(R.id.reg_text_protocol).setOnClickListener(this);
        return viewRoot;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.reg_get_verify_code:
                get_verify_code();
                break;
            case R.id.reg_reg_btn:
                register(mobileEdit.getText().toString());
                break;
            case R.id.reg_text_protocol:
                Api.getSerice(Info.class,mApiHandler,"onApiGetInfoService");
                break;
        }
    }

    /**
     * Only the length is checked. Fewer than 11 characters, such as 7 digits, gets an error toast;
     * 11 or more characters of any kind are sent.
     */
    private void get_verify_code(){
        final String regphone=mobileEdit.getText().toString();
        if(regphone.length()<11) {
            Toast.makeText(getContext(),"手机号码格式错误",Toast.LENGTH_LONG).show();
            return;
        }
        Api.sendVerifySms("register",regphone, CommonResult.class,mApiHandler,"onApiVerifyResult");
    }

    /**
     * After the code is sent, this disables the button and counts down on a background thread.
     * Text changes are posted to mUiHandler because views may only be changed on the UI thread.
     */
    public void onApiVerifyResult(Message msg){
        if(msg.arg1==Api.API_OK){
            mSendCode.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps before updating, so the label shows 60s after one second
                    // and 1s after sixty seconds. After the loop the button is re-enabled with its
                    // original text.
                    for (int i=60;i>0;i--) {

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final String tip= ""+i+"s";
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSendCode.setText(tip);
                            }
                        });

                    }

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


    /**
     * Sends the request only when username, password and repeat are all non-empty and the password
     * equals the repeat; otherwise it returns without any message. The phone and code are passed
     * without checks.
     */
    private void register(String phone){
        String username=userEdit.getText().toString();
        String password=pwEdit.getText().toString();
        String repassword=repwEdit.getText().toString();
        String verifyCode=verifyEdit.getText().toString();
        if(!TextUtils.isEmpty(repassword)&&!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(username)){
            if(repassword.equals(password)) {
                Api.register(username, phone, password, verifyCode, LoginInfo.class, mApiHandler, "onApiRegisterResult");
            }
        }
    }

    /**
     * arg1 == API_OK means the request completed, and error == 200 means the server accepted it. The
     * login_* preference keys are written, and result code 1 is returned to the host activity.
     */
    public void onApiRegisterResult(Message msg){
        if(msg.arg1==Api.API_OK){
            LoginInfo data=(LoginInfo) msg.obj;
            if(data.error==200) {
                Toast.makeText(getContext(), "登录成功", Toast.LENGTH_LONG).show();
                // The uid is stored in its string form.
                SharedPrefUtils.setString("login_uid",data.uid+"");
                SharedPrefUtils.setString("login_username",data.username);
                SharedPrefUtils.setString("login_token",data.token);
                LoginUtil.updateLoginInfo(data.username,data.avatar);
                SharedPrefUtils.setString("login_votetoken",data.votetoken);
                getActivity().setResult(1);
                getActivity().finish();
            }else{
                Toast.makeText(getContext(),data.info,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the agreement URL taken from data.info; a failed request does nothing.
     */
    public void onApiGetInfoService(Message msg){
        if(msg.arg1==Api.API_OK){
            Info data=(Info)msg.obj;
            Intent serviceintent=new Intent(getActivity(),WebViewActivity.class);
            serviceintent.putExtra("url",data.info);
            serviceintent.putExtra("title","服务协议");
            startActivity(serviceintent);


        }
    }

}
