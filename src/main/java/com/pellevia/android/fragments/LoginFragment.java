/*
 * A login form. The button sends the typed username and password through Api.login, and the forget
 * link opens ForgetActivity. A reply with error code 200 saves the account fields to shared
 * preferences, updates LoginUtil, sets result 1 on the host activity and closes it.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.ForgetActivity;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.LoginInfo;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.SharedPrefUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private EditText userEdit;
	private EditText passEdit;
	private Button mLoginBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		userEdit = (EditText) view.findViewById(R.id.login_username_edittext);
		passEdit = (EditText) view.findViewById(R.id.login_password_edittext);
		mLoginBtn = (Button) view.findViewById(R.id.login_login_btn);
		mLoginBtn.setOnClickListener(this);
		View forgetView = view.findViewById(R.id.login_forget_password);
		forgetView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both views, so any other view id is treated as the login button.
		if (v.getId() == R.id.login_forget_password) {
			getActivity().startActivity(new Intent(getActivity(), ForgetActivity.class));
		} else {
			// The reply comes back to onApiLoginResult by name through mApiHandler.
			Api.login(userEdit.getText().toString(), passEdit.getText().toString(), LoginInfo.class, mApiHandler, "onApiLoginResult");
		}
	}

    public void onApiLoginResult(Message msg){
        if(msg.arg1 == Api.API_OK) {
            LoginInfo loginInfo = (LoginInfo) msg.obj;
            // 200 is the success code here; other codes carry the server's message in info.
            if(loginInfo.error == 200){
                // Numeric fields are stored as strings by concatenating them with "".
                SharedPrefUtils.setString("login_uid", ""+loginInfo.uid);
                SharedPrefUtils.setString("login_username", loginInfo.username);
                SharedPrefUtils.setString("login_token", loginInfo.token);
                LoginUtil.updateLoginInfo(loginInfo.username, loginInfo.avatar);
                SharedPrefUtils.setString("login_votetoken", loginInfo.votetoken);
                SharedPrefUtils.setString("login_isvip", ""+loginInfo.isvip);
                // Result code 1 goes to the activity that started this one before the host closes.
                getActivity().setResult(1);
                getActivity().finish();
            }else{
                // Shows the server's message. A failed request (arg1 not API_OK) shows nothing.
                Toast.makeText(getContext(), loginInfo.info, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
