// Stand-in for top.zibin.luban.Luban (Luban 1.1.8 image compressor, not served by any registry):
// decodes each image sampled down with BitmapFactory and writes it as JPEG on a background thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        /** Files of at most this many KB are passed on unchanged. */
        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            listener = l;
            return this;
        }

        /** Calls onStart, then onSuccess or onError once per path in order, all on the main thread. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            // Without a target directory, output goes straight into the app cache directory,
            // whereas Luban writes into its own "luban_disk_cache" subfolder there.
            final File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < paths.size(); i++) {
                        File out = null;
                        Throwable error = null;
                        try {
                            out = compress(new File(paths.get(i)), dir, i);
                        } catch (Throwable t) {
                            error = t;
                        }
                        final File result = out;
                        final Throwable failure = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) return;
                                if (failure != null) listener.onError(failure);
                                else listener.onSuccess(result);
                            }
                        });
                    }
                }
            }, "luban-stub").start();
        }

        private File compress(File in, File dir, int index) throws IOException {
            if (!in.isFile()) throw new IOException("no such file: " + in);
            if (in.length() <= ignoreKb * 1024L) return in;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(in.getPath(), opts);
            int side = Math.max(opts.outWidth, opts.outHeight);
            // The sample size only doubles until the longer side is at most 1280 pixels (a
            // 4000-pixel side gives 4), unlike Luban, which picks it by its own side-ratio rule.
            opts.inSampleSize = 1;
            while (side / opts.inSampleSize > MAX_SIDE) opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
            // EXIF orientation is not read here, while Luban rotates JPEGs to their stored
            // orientation.
            Bitmap bitmap = BitmapFactory.decodeFile(in.getPath(), opts);
            if (bitmap == null) throw new IOException("cannot decode image: " + in);

            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
            FileOutputStream os = new FileOutputStream(out);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("cannot write " + out);
                }
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
