/*
 * Shows a popup after a capture or a recording and turns taps and swipes on it into callbacks.
 * Each captured image is drawn as an overlay at its on-screen rectangle and then animated into a
 * thumbnail slot of a freshly inflated popup, which fades out 3000 ms later unless a leftward
 * swipe slides it away first. Touches on popup parts go through MyGestureDetector to onClick,
 * which hands mFileNames to the CaptureClickCallback. mPopupLayout, the two animators,
 * mPopupRunnable, mIsRecord and mIsExpand are shared by every path. showCapturePopup or
 * showRecordPopup must run first, since they inflate the layout and create mPopupRunnable.
 */
package com.android.bc.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BCCaptureController implements View.OnClickListener {
    private static final String TAG = "BCCaptureController";
    /**
     * A leftward fling must cover more than this many pixels of MotionEvent x distance to slide
     * the popup away.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    /**
     * Zero means any non-zero horizontal fling speed qualifies.
     */
    private static final int FLING_MIN_VELOCITY = 0;

    private CaptureClickCallback callback;
    /**
     * Refilled from the items on each showCapturePopup or showRecordPopup, and this same list
     * object is passed to every callback.
     */
    private final ArrayList<String> mFileNames = new ArrayList<>();

    private Activity mActivity;
    private Handler mUIHandler;
    private ViewGroup  mRecordParent;
    private BCPlayerController mPlayerController;
    /**
     * True after showRecordPopup and false after showCapturePopup; it gates the fr_bg and
     * btn_share_1 branches of onClick.
     */
    private boolean mIsRecord;

    /**
     * The handler is bound to the main looper, so posted and delayed work runs on the UI thread
     * whatever thread calls in.
     */
    BCCaptureController(Activity activity, BCPlayerController playerController){
        this.mActivity = activity;
        this.mUIHandler = new Handler(Looper.getMainLooper());
        this.mPlayerController = playerController;
    }

    private Context getContext() {
        return mActivity;
    }

    /**
     * rect is read as {x, y, width, height} in window coordinates: x and y are the start position
     * of the flying overlay and width and height its start size.
     */
    public static class CaptureItem{
        public String filename;
        public Drawable drawable;
        public int[] rect;
        public CaptureItem(String filename, Drawable drawable, int[] rect) {
            this.filename = filename;
            this.drawable = drawable;
            this.rect = rect;
        }
    }

    /**
     * Adds an overlay to the window's decor view, sized and placed like rect, holding the image
     * and a white cover. Over 500 ms it moves and resizes the overlay onto the target view's
     * window position and measured size, then puts the drawable into the target and removes the
     * overlay. It returns at once if the activity, drawable or view is null, and rect needs at
     * least four entries.
     */
    private static void showCaptureAnimation(final Activity activity, final Drawable drawable, int[] rect, final ImageView view) {
        if (activity == null || drawable == null || view == null) {
            return;
        }
        int[] temp = new int[2];
        view.getLocationInWindow(temp);
        final int[] endLocation = new int[]{temp[0], temp[1]};
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();


        final FrameLayout frameLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rect[2], rect[3]);
        frameLayout.setLayoutParams(params);
        decorView.addView(frameLayout);

        // The overlay was only just added, so its own left and top are subtracted from rect, and
        // the decor view's top from y, turning window coordinates into translation inside the
        // decor view.
        int startX = rect[0] - frameLayout.getLeft();
        int startY = rect[1] - frameLayout.getTop() - decorView.getTop();
        frameLayout.setTranslationX(startX);
        frameLayout.setTranslationY(startY);

        ImageView imageView = new ImageView(activity);
        // The image and the white cover both fill the overlay.
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);
        frameLayout.addView(imageView);
        imageView.setBackgroundDrawable(drawable);

        final FrameLayout coverLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams coverParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverLayout.setLayoutParams(coverParams);
        frameLayout.addView(coverLayout);

        // This one LayoutParams object is mutated on every frame and re-applied, so width and
        // height animate without new allocations.
        final ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();


        final float startX1 = frameLayout.getTranslationX();
        final float startY1 = frameLayout.getTranslationY();
        final float startW = layoutParams.width;
        final float startH = layoutParams.height;
        final float endX = endLocation[0];
        // The same decor top offset as the start y keeps start and end in one coordinate space.
        final float endY = endLocation[1] - decorView.getTop();
        final float endW = view.getMeasuredWidth();
        final float endH = view.getMeasuredHeight();
        ValueAnimator ani = ValueAnimator.ofFloat(0f , 1f);
        ani.setDuration(500);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator(0.5f);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The white flash uses the linear fraction. Worked example: at 0 alpha is 255, at
                // 0.5 it is (1 - 0.75) * 255 = 63, and from about 0.667 on it is clamped to 0, so
                // the flash is gone after two thirds of the time.
                float value = (Float)animation.getAnimatedValue();

                int alpha = Math.max((int)((1.0 - value*1.5) * 255.0), 0);
                coverLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                // Position and size use the anticipate curve with tension 0.5, which dips below 0
                // before reaching 1. For example, 0.2 maps to 0.04 * (1.5 * 0.2 - 0.5) = -0.008,
                // so the overlay first moves slightly away from the slot.
                value = anticipateInterpolator.getInterpolation((Float)animation.getAnimatedValue());

                float x = startX1 + (endX - startX1) * value;
                float y = startY1 + (endY - startY1) * value;
                float w = startW + (endW - startW) * value;
                float h = startH + (endH - startH) * value;

                frameLayout.setTranslationX(x);
                frameLayout.setTranslationY(y);
                layoutParams.width = (int)w;
                layoutParams.height = (int)h;
                frameLayout.setLayoutParams(layoutParams);
            }
        });
        // A linear interpolator keeps getAnimatedValue equal to the elapsed fraction, which both
        // the flash and the anticipate curve above rely on.
        ani.setInterpolator(new LinearInterpolator());
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setImageDrawable(drawable);
                decorView.removeView(frameLayout);
            }
        });
        ani.start();
    }

    /**
     * Replaces any popup on screen with a newly inflated one, cancels fade or slide animations
     * still running, flies up to two images into it and schedules the fade.
     */
    private void showPopup(List<CaptureItem> items, final ViewGroup recordParent, float transitionX, float transitionY) {
        if (items == null || items.size() < 1 || recordParent == null)
            return;
        // The old layout is detached before setupPopupLayout overwrites mPopupLayout, because
        // afterwards it could no longer be reached.
        if (mPopupLayout != null && mPopupLayout.getParent() != null) {
            ViewGroup parent = (ViewGroup) mPopupLayout.getParent();
            parent.removeView(mPopupLayout);
        }
        setupPopupLayout(items.size() > 1);
        // Listeners are removed before cancel because cancel still fires onAnimationEnd, whose
        // handler would clear and detach the new mPopupLayout that the field now points to.
        if (mFadeAnimator != null) {
            mFadeAnimator.removeAllListeners();
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }

        if (mFlyAwayAnimator != null) {
            mFlyAwayAnimator.removeAllListeners();
            mFlyAwayAnimator.cancel();
            mFlyAwayAnimator = null;
        }

        if (mPopupLayout.getParent() == null){
            recordParent.addView(mPopupLayout);
        }
        mPopupLayout.setTranslationX(transitionX);
        mPopupLayout.setTranslationY(transitionY);
        // Only the first two items are animated: index 0 goes to capture_image and index 1 to
        // capture_image2. If a slot id is not found in the layout, the loop stops.
        for(int i = 0 ; i < Math.min(items.size(), 2); i++){
            final CaptureItem item = items.get(i);
            ImageView imageView;
            if(i == 0){
                imageView = mPopupLayout.findViewById(R.id.capture_image);
            }else {
                imageView = mPopupLayout.findViewById(R.id.capture_image2);
            }
            if(imageView == null)
                break;

            final ImageView finalImageView = imageView;
            // The animation is posted 30 ms later, after this call has added the popup, so it
            // reads the slot's window position and measured size after that.
            mUIHandler.postDelayed(() ->
                            showCaptureAnimation(mActivity, item.drawable, item.rect, finalImageView),
                    30);
        }

        // MyGestureDetector.onDown claims touches only at full alpha, so the popup starts fully
        // opaque.
        mPopupLayout.setAlpha(1f);
        // The runnable is created once and reused, so removeCallbacks can cancel a pending fade.
        // Reposting makes the fade begin 3000 ms after the latest popup.
        if (mPopupRunnable == null){
            mPopupRunnable = this::startFadeAwayAnimation;
        }
        mUIHandler.removeCallbacks(mPopupRunnable);
        mUIHandler.postDelayed(mPopupRunnable, 3000);
    }

    /**
     * Capture mode: it records the file names, shows the popup, and routes taps on the background,
     * album and share views to onClick. It then hides im_more and the second share button and
     * resets the share text and expanded state. It does nothing for a null or empty list.
     */
    public void showCapturePopup(List<CaptureItem> items, final ViewGroup recordParent, float transitionX, float transitionY) {
        if (items == null || items.size() < 1)
            return;
        mIsRecord = false;
        mFileNames.clear();
        for (CaptureItem item:items){
            mFileNames.add(item.filename);
        }
        showPopup(items, recordParent, transitionX, transitionY);

        /*监听背景点击*/
        View frBg = mPopupLayout.findViewById(R.id.fr_bg);
        // Each view gets its own detector bound to that view, so a single tap calls onClick with
        // that view's id.
        MyGestureDetector backgroundDetector = new MyGestureDetector(frBg);
        frBg.setOnTouchListener((v, event) -> {
            return backgroundDetector.onTouchEvent(event);
        });

        /*监听share_album点击*/
        View action_click = mPopupLayout.findViewById(R.id.im_to_photos);
        MyGestureDetector myGestureDetector = new MyGestureDetector(action_click);
        action_click.setOnTouchListener((v, event) -> {
            return myGestureDetector.onTouchEvent(event);
        });

        /*监听分享按钮点击*/
        View shareToReolink = mPopupLayout.findViewById(R.id.btn_share_1);
        MyGestureDetector shareDetector = new MyGestureDetector(shareToReolink);
        shareToReolink.setOnTouchListener((v, event) -> {
            return shareDetector.onTouchEvent(event);
        });

        View more = mPopupLayout.findViewById(R.id.im_more);
        more.setVisibility(View.GONE);
        // 默认隐藏
        mShareToOthers = mPopupLayout.findViewById(R.id.btn_share_2);
        // INVISIBLE rather than GONE keeps its space in the layout while it is hidden.
        mShareToOthers.setVisibility(View.INVISIBLE);
        tvShareDes = (TextView) mPopupLayout.findViewById(R.id.tv_share_des);
        tvShareDes.setText(R.string.common_share_button);
        mIsExpand = false;
    }

    private View mPopupLayout;
    private ObjectAnimator mFadeAnimator;
    private ValueAnimator mFlyAwayAnimator;
    private Runnable mPopupRunnable;
    private TextView tvShareDes;
    private View mShareToOthers;
    private boolean mIsExpand;

    /**
     * Record mode: like showCapturePopup, but the capture image itself also opens the album and
     * btn_share_2 is wired. mIsExpand is reset so the first tap on btn_share_1 expands again.
     */
    public void showRecordPopup(List<CaptureItem> items, final ViewGroup recordParent, float transitionX, float transitionY) {
        if (mActivity == null) {
            return;
        }
        if (items == null || items.size() < 1)
            return;
        mIsRecord = true;
        mIsExpand = false;
        mFileNames.clear();
        for (CaptureItem item:items){
            mFileNames.add(item.filename);
        }
        showPopup(items, recordParent, transitionX, transitionY);

        /* 监听share_album点击*/
        View action_click = mPopupLayout.findViewById(R.id.im_to_photos);
        MyGestureDetector albumDetector = new MyGestureDetector(action_click);
        action_click.setOnTouchListener((v, event) -> {
            return albumDetector.onTouchEvent(event);
        });

        /*事件穿透消费*/
        View actionInterceptClick = mPopupLayout.findViewById(R.id.capture_image);
        MyGestureDetector gestureDetector = new MyGestureDetector(actionInterceptClick);
        actionInterceptClick.setOnTouchListener((v, event) -> {
            return gestureDetector.onTouchEvent(event);
        });

        /*分享按钮点击*/
        View shareToReolink = mPopupLayout.findViewById(R.id.btn_share_1);
        MyGestureDetector shareDetector = new MyGestureDetector(shareToReolink);
        shareToReolink.setOnTouchListener((v, event) -> {
            return shareDetector.onTouchEvent(event);
        });

        tvShareDes = (TextView)mPopupLayout.findViewById(R.id.tv_share_des);

        mShareToOthers = mPopupLayout.findViewById(R.id.btn_share_2);
        MyGestureDetector shareToOthersDetector = new MyGestureDetector(mShareToOthers);
        mShareToOthers.setOnTouchListener((v, event) -> {
            return shareToOthersDetector.onTouchEvent(event);
        });



    }

    /**
     * Picks one of four layouts by orientation and by whether two images are shown, then inflates
     * it with no parent.
     */
    private void setupPopupLayout(boolean needTwo) {
        int layoutId;
        boolean isLandscape = Utility.getIsLandscape();
        if (isLandscape){
            if (needTwo){
                layoutId = R.layout.dialog_record_binocular_land;
            }else {
                layoutId = R.layout.dialog_record_land;
            }
        }else {
            if (needTwo){
                layoutId = R.layout.dialog_record_binocular;
            } else {
                layoutId = R.layout.dialog_record;
            }
        }

        mPopupLayout = View.inflate(getContext(), layoutId, null);
        /* 设置事件消费，否则传递到离开页面的底层 */
        MyGestureDetector myGestureDetector = new MyGestureDetector(mPopupLayout);
        mPopupLayout.setOnTouchListener((v, event) -> {
            return myGestureDetector.onTouchEvent(event);
        });
    }

    /**
     * Skipped while the slide-away runs. Otherwise it fades alpha from 1 to 0 over 300 ms, then
     * clears capture_image and detaches the popup.
     */
    private void startFadeAwayAnimation() {
        if (mFlyAwayAnimator != null && mFlyAwayAnimator.isRunning()) {
            return;
        }
        if (mPopupLayout != null && mPopupLayout.getParent() != null) {
            mFadeAnimator = ObjectAnimator.ofFloat(mPopupLayout, "alpha", 1f, 0f);
            mFadeAnimator.setDuration(300);
            mFadeAnimator.start();
            // The listener is added just after start, which still works because the end is
            // reported on a later frame.
            mFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ImageView capture = mPopupLayout.findViewById(R.id.capture_image);
                    capture.setImageDrawable(null);
                    if(mPopupLayout.getParent() != null) {
                        ViewGroup parent = (ViewGroup) mPopupLayout.getParent();
                        parent.removeView(mPopupLayout);
                    }
                }
            });
        }
    }

    /**
     * Starts the same fade right away by posting the shared runnable; the layout check means it
     * only runs after a popup was shown.
     */
    public void removeView(){
        if (mPopupLayout != null){
            mUIHandler.post(mPopupRunnable);
        }
    }

    /**
     * 向左侧飞走
     */
    private void startFlyAwayAnimation() {
        // A slide is refused while the fade runs. Otherwise the finished fade's listener is
        // dropped and any pending fade is cancelled, so it can't start during the slide.
        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            return;
        }
        if (mFadeAnimator != null) {
            mFadeAnimator.removeAllListeners();
            mFadeAnimator = null;
        }
        if (mPopupRunnable!=null){
            mUIHandler.removeCallbacks(mPopupRunnable);
        }

        // Slides from the current translationX to -Utility.dip2px(200) over 300 ms. For example,
        // starting at 40 with an end of -400, an animated value of 0.5 gives 40 + (-440 * 0.5) =
        // -180.
        final float startX1 = mPopupLayout.getTranslationX();
        final float endX = -Utility.dip2px(200);
        mFlyAwayAnimator = ValueAnimator.ofFloat(0, 1);
        mFlyAwayAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float x = startX1 + (endX - startX1) * value;
            mPopupLayout.setTranslationX(x);
        });
        mFlyAwayAnimator.setDuration(300);
        mFlyAwayAnimator.start();
        mFlyAwayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ImageView capture = mPopupLayout.findViewById(R.id.capture_image);
                capture.setImageDrawable(null);
                if (mPopupLayout.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mPopupLayout.getParent();
                    parent.removeView(mPopupLayout);
                }
            }
        });
    }


    /**
     * Adapts GestureDetector callbacks for one target view: a single tap calls onClick(mTarget), a
     * scroll is consumed, and a leftward fling slides the popup away.
     */
    private class MyGestureDetector {
        private View mTarget;
        private GestureDetector mGestureDetector;

        public MyGestureDetector(View view) {
            mTarget = view;
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning false here makes the touch listener return false, so the gesture
                    // is not claimed while the popup is hidden, missing or fading (alpha below 1).
                    return mPopupLayout != null && mPopupLayout.isShown() && !(mPopupLayout.getAlpha() < 1f);
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onClick(mTarget);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // For example, down at x=300 and up at x=240 gives 60 > 50 and slides the
                    // popup away; 280 to 240 gives 40 and does not. Rightward flings give a
                    // negative difference and are ignored.
                    if(e1.getX() - e2.getX()> FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
                        startFlyAwayAnimation();
                    }
                    return true;
                }
            });
        }

        public boolean onTouchEvent(MotionEvent ev) {
            return mGestureDetector.onTouchEvent(ev);
        }
    }

    /**
     * Routes popup taps by view id. Album views pass the file names to goToAlbumFragment, and
     * close removes the capture image and the last child of mRecordParent on the UI thread. The
     * background re-shows im_more and collapses sharing in record mode, and the share buttons
     * choose between expanding, web share and sharing to others.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()){
            case R.id.im_to_photos:
            case R.id.capture_image:
                if (callback != null){
                    callback.goToAlbumFragment(mFileNames);
                }
                break;
            case R.id.im_close:
                mUIHandler.post(() -> {
                    ImageView capture = mRecordParent.findViewById(R.id.capture_image);
                    capture.setImageDrawable(null);
                    mRecordParent.removeView(mRecordParent.getChildAt(mRecordParent.getChildCount() - 1));
                });
                break;
            case R.id.fr_bg:
                if (mIsRecord){
                    boolean isLandscape = Utility.getIsLandscape();
                    View im = ((ViewGroup) v.getParent()).findViewById(R.id.im_more);
                    im.setVisibility(View.VISIBLE);
                    // In record mode a background tap schedules the fade 3000 ms later in
                    // landscape and 5000 ms later in portrait.
                    mUIHandler.postDelayed(mPopupRunnable, isLandscape ? 3000 : 5000);
                    mShareToOthers.setVisibility(View.INVISIBLE);
                    tvShareDes.setText(R.string.common_share_button);
                    mIsExpand = false;
                }
                break;
            case R.id.btn_share_1:
                // Expansion applies only in record mode, with exactly one file, when the AppClient
                // client check passes. The first tap expands and the second shares to the web;
                // every other case shares to others with isServer true.
                if (mIsRecord && AppClient.getIsReolinkClient() && 1 == mFileNames.size()) {
                    if (!mIsExpand) {
                        View more = v.findViewById(R.id.im_more);
                        more.setVisibility(View.GONE);
                        // The pending fade is cancelled so the expanded choice stays on screen
                        // until the user acts or a background tap reschedules it.
                        mUIHandler.removeCallbacks(mPopupRunnable);
                        mShareToOthers.setVisibility(View.VISIBLE);
                        // The sales flag picks the gift or no-gift description, and both are
                        // formatted with the app name.
                        if(GlobalApplication.getInstance().isCaptureSalesOn()){
                            tvShareDes.setText(String.format(Utility.getResString(R.string.capture_video_share_description), AppClient.getAppName()));
                        }else{
                            tvShareDes.setText(String.format(Utility.getResString(R.string.capture_video_share_description_no_gift), AppClient.getAppName()));
                        }
                        mIsExpand = true;
                    } else {
                        if (callback != null) {
                            callback.onShareToWebClick(mFileNames);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onShareToOthers(mFileNames, true);
                    }
                }
                break;
            case R.id.btn_share_2:
                if (callback != null) {
                    callback.onShareToOthers(mFileNames, true);
                }
                break;
        }
    }

    public void setCallback(CaptureClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Each callback receives the controller's own mFileNames list, which the next popup clears and
     * refills.
     */
    public interface CaptureClickCallback{

        void goToAlbumFragment(List<String> fileName);

        void onShareToOthers(List<String> filePaths, boolean isServer);

        /*分享至网页回调*/
        void onShareToWebClick(List<String> url);
    }

}
