// Stand-in for the Phenix image loader: decodes http(s), file and resource URLs off the main thread, reports on it.
package com.taobao.phenix.intf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.trip.common.util.StaticContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads each image afresh on a two-thread pool, taking higher priority first and then request
 * order, and reports to the listeners on the main thread. This stub keeps no memory or disk cache,
 * unlike Phenix, which serves a repeated URL from its caches.
 */
public class Phenix {

    private static final String TAG = "Phenix";
    private static final int TIMEOUT = 15000;
    private static final Phenix sInstance = new Phenix();
    private static final AtomicLong sSequence = new AtomicLong();
    private static Executor sExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static Phenix a() {
        return sInstance;
    }

    /** Runs the loads on the given executor; Runnable::run loads at once on the calling thread (for tests). */
    public static void setExecutor(Executor executor) {
        sExecutor = executor;
    }

    /** A load of the given URL, started by e(). */
    public PhenixCreator a(String url) {
        return new PhenixCreator(url);
    }

    void fetch(PhenixCreator creator) {
        sExecutor.execute(new LoadTask(creator, sSequence.incrementAndGet()));
    }

    private static class LoadTask implements Runnable, Comparable<LoadTask> {
        private final PhenixCreator mCreator;
        private final long mSequence;

        LoadTask(PhenixCreator creator, long sequence) {
            mCreator = creator;
            mSequence = sequence;
        }

        @Override
        public int compareTo(LoadTask other) {
            if (mCreator.priority != other.mCreator.priority) {
                return other.mCreator.priority > mCreator.priority ? 1 : -1;
            }
            return Long.compare(mSequence, other.mSequence);
        }

        @Override
        public void run() {
            BitmapDrawable loaded = null;
            try {
                Bitmap bitmap = decode(mCreator.url);
                if (bitmap != null && mCreator.processors != null) {
                    for (BitmapProcessor processor : mCreator.processors) {
                        bitmap = processor.process(bitmap);
                    }
                }
                if (bitmap != null) {
                    loaded = new BitmapDrawable(StaticContext.context().getResources(), bitmap);
                } else {
                    Log.w(TAG, "not an image: " + mCreator.url);
                }
            } catch (Exception e) {
                Log.w(TAG, "load failed: " + mCreator.url, e);
            }
            final BitmapDrawable drawable = loaded;
            Runnable report = new Runnable() {
                @Override
                public void run() {
                    if (drawable != null) {
                        if (mCreator.succListener != null) {
                            mCreator.succListener.onHappen(new SuccPhenixEvent(drawable, false));
                        }
                    } else if (mCreator.failListener != null) {
                        mCreator.failListener.onHappen(new FailPhenixEvent());
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                report.run();
            } else {
                new Handler(Looper.getMainLooper()).post(report);
            }
        }
    }

    private static Bitmap decode(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
        if (SchemeInfo.RES.equals(scheme)) {
            Drawable drawable = StaticContext.context().getResources().getDrawable(Integer.parseInt(uri.getHost()));
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // shapes, vectors, layers: drawn at their own size (48dp when they have none)
            int fallback = (int) (48 * StaticContext.context().getResources().getDisplayMetrics().density);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }
        if ("file".equals(scheme) || scheme == null) {
            InputStream in = new FileInputStream(scheme == null ? url : uri.getPath());
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        throw new IOException("unsupported scheme");
    }
}
