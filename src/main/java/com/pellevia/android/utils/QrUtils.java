/*
 * Decodes a QR code from an image on a new thread per call and posts the outcome to the handler
 * given at construction. verifyImage loads a bitmap from a web URL, a base64 data: URL or a file
 * path. It runs the zxing reader over it and sends one Message whose arg1 tells found from not
 * found. Each failure on the way, whether a failed download, an undecodable image or no code, ends
 * with arg1 0 and the original url as obj.
 */
package com.pellevia.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks for a QR code in an image (http(s) URL, data: URL or file path) on a background thread and
 * sends the handler one Message: obj = the decoded text (the url when none), arg1 = 1 if found, else 0.
 */
public class QrUtils {

    private Handler mHandler;

    public QrUtils(Handler handler) {
        mHandler = handler;
    }

    public void verifyImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = decode(loadBitmap(url));
                // The message goes to the handler's own looper, so a main-looper handler receives
                // it on the UI thread.
                Message msg = mHandler.obtainMessage();
                msg.obj = text != null ? text : url;
                msg.arg1 = text != null ? 1 : 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private static Bitmap loadBitmap(String url) {
        try {
            // A new OkHttpClient is made for each call. A non-2xx response gives no bitmap, and
            // the finally block closes the response on both paths.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    byte[] bytes = response.body().bytes();
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } finally {
                    response.close();
                }
            }
            if (url.startsWith("data:")) {
                // Everything after the first comma is the base64 payload; with no comma indexOf
                // gives -1, so the whole string is decoded.
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            // Anything else is treated as a local file path; decodeFile returns null when the file
            // cannot be decoded.
            return BitmapFactory.decodeFile(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // RGBLuminanceSource takes ARGB pixels row by row, which is what getPixels writes with a
        // stride of width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // No code found, or a failed checksum or format, all raise here and become null.
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
