/*
 * Static helpers: a logout shortcut, an HTTP image download to a byte array, saving that download
 * to external storage on a background thread, the current Wi-Fi SSID, and formatting of timestamps
 * given in seconds. saveMyBitmap builds on getBitmap and reports only failures, through the
 * caller's Handler.
 */
package com.pellevia.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;

import com.pellevia.android.MyApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Delegates to LoginUtil.clearLogin.
     */
    public static void clearLoginInfo(){
        LoginUtil.clearLogin();
    }

    /**
     * 下载图片成为字节数组
     *
     * @param path 图片的路径
     */
    public static byte[] getBitmap(String path) {
        // This call blocks on the network, so it must run off the main thread. It returns the body
        // of a 200 GET made with a 5-second connect timeout. Any other status, or any exception,
        // gives null.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                int hasRead = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] butys = new byte[2048];
                // Reads in 2048-byte chunks until end of stream, so the whole image is held in
                // memory.
                while ((hasRead = bis.read(butys)) != -1) {
                    bos.write(butys, 0, hasRead);
                }

                conn.disconnect();
                is.close();
                byte[] data = bos.toByteArray();
                bos.flush();
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the disconnect already done on success.
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * 保存bitmap
     */
    public static String saveMyBitmap(final String sUrl, final Handler handler) {
        try {
            // Files go in a CeNews folder at the root of external storage, created along with any
            // missing parents.
            File appDir = new File(Environment.getExternalStorageDirectory() + "/CeNews");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The file name is the text after the last slash, so .../img/a.jpg gives a.jpg. A URL
            // with no slash gives lastIndexOf -1, so the whole string becomes the name.
            final String fileName = sUrl.substring(sUrl.lastIndexOf("/") + 1);
            final File file = new File(Environment.getExternalStorageDirectory() + "/CeNews/" + fileName);
            // The download and write happen on a new thread. The caller gets no message on success
            // and an empty message with what 1 on any failure.
            new Thread() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        byte[] data = Utils.getBitmap(sUrl);
                        // A failed download leaves no empty file behind.
                        if (data == null) throw new IOException("no image");
                        try {
                            fos = new FileOutputStream(file);
                            fos.write(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }


                        // If opening the file failed, fos is still null here, so flush throws and
                        // the outer catch sends message 1.
                        try {
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);
                    }

                }
            }.start();
            // The path is returned at once, before the background write has run, so the file may
            // not exist yet.
            return file.getAbsolutePath();
        } catch (Exception e) {

        }
        return null;
    }

    public static String getSSID() {
        // Looks up the Wi-Fi service through the application-wide context MyApplication.sContext
        // and returns the SSID of the current connection.
        WifiManager wifiManager = (WifiManager) MyApplication.sContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * time is in seconds and is multiplied by 1000 to get milliseconds; for example, 90 becomes
     * 90000. The result is formatted as month-day in the default time zone.
     */
    public static String getDateToString(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(d);
    }

    /**
     * Same seconds-to-milliseconds conversion, but the output adds the year and a 24-hour
     * hour:minute time.
     */
    public static String getDateToStringDetail(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(d);
    }
}
