/*
 * Runs one HTTP GET off the main thread and posts the response body, or an error, to a Handler
 * supplied by the caller. The caller passes the URL, tag and Handler to execute in that order.
 * doInBackground stores them in fields so that onPostExecute, which runs on the main thread, can
 * label the Message with the tag. A non-empty body arrives as what 0 with the text in obj.
 * Anything else arrives as what -1. Both carry the tag in arg1.
 */
package com.pellevia.android.third;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXAsyncTask extends AsyncTask<Object, Integer, Object> {
    private String mUrl;
    private int mTag;
    private Handler mHandler;

    @Override
    protected Object doInBackground(Object... objects) {
        // The arguments are positional: a String URL, an Integer tag unboxed to int, and the
        // Handler. Any other order makes these casts throw.
        mUrl = (String) objects[0];
        mTag = (int) objects[1];
        mHandler = (Handler) objects[2];
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Only a 200 response is read; any other code falls through to return null.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                // The whole body is buffered in memory first, then decoded as UTF-8.
                String content = new String(baos.toByteArray(), "utf-8");
                baos.close();
                is.close();
                return content;
            }
        } catch (Exception e) {

        } finally {
            if (conn != null) conn.disconnect();
        }
        // Null here means a non-200 response or a swallowed exception, and it sends onPostExecute
        // down the error-message path.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        String content = (String) o;
        if (!TextUtils.isEmpty(content)) {
            Message message = new Message();
            message.arg1 = mTag;
            message.obj = content;
            message.what = 0;
            mHandler.sendMessage(message);
        } else {
            showErrorMsg("content is null!");
        }
    }

    private void showErrorMsg(String msg) {
        // With no Handler, the error is dropped without sending anything.
        if (mHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = -1;
        message.obj = msg;
        message.arg1 = mTag;
        mHandler.sendMessage(message);
    }
}
