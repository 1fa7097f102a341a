/*
 * Shows a top-of-screen banner in its own window for a parsed share code. The constructor inflates
 * the container, sizes the view stub to the shorter screen side, picks a theme and prepares window
 * parameters. show fills in title, message and app icon, animates the theme's layout in, adds the
 * container to the window manager and schedules hideRunnable after durationMillis. Tapping opens
 * the url extra and clears the clipboard. show is meant to be called once after construction,
 * because animateOut removes the container from the window.
 */
package com.taobao.trip.share.ui.shareclipboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.theme.HoloGrey;
import com.taobao.trip.share.ui.shareclipboard.theme.HoloLight;
import com.taobao.trip.share.ui.shareclipboard.theme.ThemeClass;

public class ShareClipBoardNotification {


    /**
     * Created without a looper argument, so it uses the constructing thread's looper.
     * ShareClipBoardIntentService constructs the banner inside a main-looper post.
     */
    private final Handler handler = new Handler();


    private LinearLayout container;
    private WindowManager windowManager;
    private ThemeClass theme;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Time in milliseconds from show until hideRunnable runs.
     */
    private long durationMillis = 8000;
    private Context context;
    private Intent intent;

    public ShareClipBoardNotification(Context context, Intent intent) {
        this(context, "light_theme", intent);
    }

    /**
     * Any theme name other than "light_theme" gets HoloGrey, the same as "dark_theme".
     */
    public ShareClipBoardNotification(Context context, String themeName, Intent intent) {

        this.context = context;
        this.intent = intent;
        try {

            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);


            container = new LinearLayout(this.context);
            layoutInflater.inflate(R.layout.notification_container, container);
            container.setVisibility(View.GONE);
            ViewStub viewStub = (ViewStub) container.findViewById(R.id.viewStub);

            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams vs = viewStub.getLayoutParams();
            // Width is the shorter screen side. For example, 1080x1920 portrait and 1920x1080
            // landscape both give 1080, so the banner has the same width in either orientation.
            if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
                vs.width = displayMetrics.widthPixels;
            }else {
                vs.width = displayMetrics.heightPixels;
            }
            viewStub.setLayoutParams(vs);

            if ("dark_theme".equals(themeName)) {
                this.theme = new HoloGrey(viewStub);
            } else if ("light_theme".equals(themeName)) {
                this.theme = new HoloLight(viewStub);
            } else {
                this.theme = new HoloGrey(viewStub);
            }
            viewStub.inflate();

            // Full-width, content-height window that takes no focus but still gets outside-touch
            // events. TRANSLUCENT lets the alpha animation show through.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;


        }catch (Throwable e){
            TLog.e("share",e.toString());
        }

    }

    /**
     * The auto-hide uses direction 0, the upward slide.
     */
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            animateOut(0);
        }
    };

    /**
     * Direction 1 slides 400 px left, 0 slides 300 px up, and any other value only fades over 300
     * ms. A pending auto-hide is removed first. The view ends GONE and is removed from the
     * window.
     */
    private void animateOut(final int direction) {
        // Removing the callback keeps a still-pending auto-hide from running a second removal.
        handler.removeCallbacks(hideRunnable);
        try {
            ViewPropertyAnimator animator = container.findViewById(R.id.notificationbg).animate()
                    .setDuration(300)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removal waits for the animation to end, so the fade stays visible.
                            container.setVisibility(View.GONE);
                            windowManager.removeView(container);
                        }
                    });
            if (direction == 1) {
                animator.translationX(-400);
            } else if (direction == 0) {
                animator.translationY(-300);
            }
        } catch (Exception e) {
            Log.w("StackTrace", e);
            // If starting the animation throws, the view is hidden and removed at once.
            container.setVisibility(View.GONE);
            windowManager.removeView(container);
        }
    }


    /**
     * The banner only becomes INVISIBLE here and stays attached. The pending hideRunnable removes
     * it later.
     */
    public void onContainerClick(View v) {

        container.setVisibility(View.INVISIBLE);
        try {

            String url = intent.getStringExtra("url");
            Utils.openShareUrl(context,url,null);
            Utils.clearClipboard(context);

        } catch (Exception e) {
            Log.w("StackTrace", e);
        }

    }


    public void show() {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // This is the app's launcher icon. It is skipped when decoding gives null or a recycled
        // bitmap.
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(),
                this.context.getApplicationInfo().icon);


        TextView notificationTitle = (TextView) container.findViewById(R.id.notification_title);
        TextView notificationSubtitle = (TextView) container.findViewById(R.id.notification_subtitle);
        notificationTitle.setText(title);
        notificationSubtitle.setText(message);

        ZenvelixImageView tIcon = theme.findNotificationIcon(container);
        if (icon != null && !icon.isRecycled()) {
            theme.setIconBitmap(tIcon, icon);
        }

        ViewGroup linearLayout = theme.findLinearLayout(container);

        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);
        linearLayout.setTranslationX(0);
        // Starts 300 px above its place and fully transparent, then animates over 700 ms back into
        // place.
        linearLayout.setTranslationY(-300);
        linearLayout.setAlpha(0);
        // Percent opacity: 98 / 100.0 gives a target alpha of 0.98.
        Float opacity = 98.0F;
        try {
            linearLayout.animate().setDuration(700).alpha(opacity/100.0F).translationY(0.0F).translationX(0.0F);
        }catch (Throwable e){
            TLog.e("share",e.toString());
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContainerClick(v);
            }
        });

        // The container is attached before it is made visible and before hideRunnable is
        // scheduled, so the later removal has a view to remove.
        windowManager.addView(container, layoutParams);
        container.requestFocus();
        container.setVisibility(View.VISIBLE);

        handler.postDelayed(hideRunnable, durationMillis);
    }

}
