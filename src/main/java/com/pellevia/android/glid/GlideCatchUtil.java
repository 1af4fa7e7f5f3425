package com.pellevia.android.glid;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.pellevia.android.MyApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's default internal disk cache.
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /**
     * Glide clears its disk cache only off the main thread; from the main thread this waits for a
     * worker so the size read right after is already the new one.
     */
    public void clearCacheDiskSelf() {
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(MyApplication.sContext).clearDiskCache();
            }
        };
        if (Looper.myLooper() != Looper.getMainLooper()) {
            clear.run();
            return;
        }
        Thread thread = new Thread(clear);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * For example "1.2MB" or "0.0B".
     */
    public String getCacheSize() {
        double size = folderSize(new File(MyApplication.sContext.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    private static long folderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }
}
