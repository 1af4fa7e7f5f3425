/*
 * Collects feedback text, sends it with Api.feedback when the button is pressed, and shows the
 * server's message and closes the screen once the call reports success.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;

public class FeedbackActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("意见反馈");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
        editText = (EditText)view.findViewById(R.id.feedback_edittext);
        commitBtn = (Button)view.findViewById(R.id.feedback_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	commit();
            }
        });

        return view;
    }
    /**
     * Both views are set in initContentView, before any click can reach commit.
     */
    private Button commitBtn;
    private EditText editText;

    private void commit(){
        String text = editText.getText().toString();
        // Only an empty field is refused with a toast; whitespace-only text passes
        // TextUtils.isEmpty and is sent.
        if(TextUtils.isEmpty(text)){
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // CommonResult.class is passed alongside the callback name, and onApiCommentResult casts
        // msg.obj to that same type.
        Api.feedback(text, CommonResult.class, mApiHandler, "onApiCommentResult");
    }

	/**
	 * The name must match the string passed to Api.feedback. The screen closes only when arg1 ==
	 * API_OK; otherwise it stays open and the typed text is kept.
	 */
	public void onApiCommentResult(Message msg) {
        if(msg.arg1 == Api.API_OK){
            CommonResult result = (CommonResult)msg.obj;
            Toast.makeText(this, result.info, Toast.LENGTH_LONG).show();
            finish();
        }
	}
}
