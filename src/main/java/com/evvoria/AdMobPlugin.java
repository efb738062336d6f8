/*
 * Shows ads in an overlay layer added over the activity's content: a banner AdView, or for size
 * "MR" a centred rectangle with a dimmed full-screen backdrop, plus a placeholder image and a
 * close button at the ad's spot. showBanner and showFullAd record the request in shared fields,
 * then on the UI thread call initLayout, which builds the overlay once, and setAdView, which tears
 * down and rebuilds the ad views. showFullAd also loads an interstitial and shows it once it
 * arrives. Timers run on their own threads and post every view change back to the UI thread.
 * closeAd sets isOpen, and nothing in this class clears it, so later show calls and load callbacks
 * only hide.
 */
package com.evvoria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdMobPlugin {

    /**
     * The banner view; it stays null for "MR", because setAdView builds an AdView only for the
     * other sizes.
     */
    private AdView adView;
    /**
     * Built on the first showFullAd call and reused, so its ad unit id comes from that first call
     * only.
     */
    private InterstitialAd interstitial;
    /**
     * Rebuilt on each setAdView call; the click listener reacts only when the clicked view is the
     * current instance.
     */
    private ImageView closeButton = null;
    /**
     * Placeholder image at the ad's spot, shown while no ad has loaded; setAdView picks its
     * background to match the ad size.
     */
    private ImageView fakeView;
    /**
     * Semi-transparent full-screen layer shown behind the ad only when adSize is "MR".
     */
    private View BgView = null;
    /**
     * Full-screen button with its background removed, stacked above BgView and made visible
     * together with it.
     */
    private ImageButton BgButton = null;
    /**
     * Only tested and cancelled in this class; setAdView returns early when this and reshowAdtimer
     * are both set.
     */
    private Timer adtimer = null;
    /**
     * Delays enabling the "MR" close button; setAdView cancels it first, and the "MR" branches
     * then schedule a new one.
     */
    private Timer enablefullclosetimer = null;

    /**
     * Holds the 60-second timer that rebuilds a closed banner; ReShowAdTask compares its own timer
     * against this field.
     */
    private Timer reshowAdtimer = null;

    /**
     * Overlay container created once by initLayout, either a RelativeLayout or an AbsoluteLayout,
     * and parent of all ad views.
     */
    ViewGroup layout;
    Activity mActivity;
    /**
     * "MR" selects the centred rectangle; any other value is laid out as a banner.
     */
    String adSize = "";
    /**
     * Position code read by setAdView: "tc" and "bc" with the relative layout, "pc" and "bc" with
     * the absolute layout.
     */
    String adPosition = "";
    String adPublisher = "";
    String unityClassName = "";
    /**
     * Folder prefix for the localized close-button images ad_02.png and ad_03.png.
     */
    String localeFolder = "default/";

    /**
     * Set by closeAd; once true, showBanner, showFullAd and the banner listener only call hideAd.
     */
    private boolean isOpen = false;
    int layoutType = 0;   //0:RelativeLayout , 1:AbsoluteLayout
    int pX = 0;
    /**
     * With the absolute layout and position "pc", pY is the gap in pixels between the screen's
     * bottom edge and the banner.
     */
    int pY = 0;

    /**
     * Added as a test device to interstitial requests and, through checkTest, to banner requests.
     */
    protected static final String TEST_DEVICE_ID = "304A4D4EB8B4AE5C";

    /**
     * Picks localeFolder from the "language_COUNTRY" string built by getLocale, checked in order
     * zh, en, es, ja, else default.
     */
    public AdMobPlugin(Activity currentActivity) {
        Log.i("Alert", "Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
        String locale = getLocale();
        Log.i("Alert", "locale = " + locale);
        // For example "zh_CN" gives "zh_CN/", "zh_TW" or "zh_HK" gives "zh_TW/", "en_US" gives
        // "en/" and "fr_FR" gives "default/".
        if (locale.contains("zh")) {
            if (locale.contains("zh_CN")) {
                localeFolder = locale + "/";
            } else {
                localeFolder = "zh_TW/";
            }
        } else if (locale.contains("en")) {
            localeFolder = "en/";
        } else if (locale.contains("es")) {
            localeFolder = "es/";
        } else if (locale.contains("ja")) {
            localeFolder = "ja/";
        } else {
            localeFolder = "default/";
        }
    }

    /**
     * Builds the overlay only on the first call; later calls just overwrite layoutType, so the
     * first call fixes the layout kind.
     */
    public void initLayout(int _layoutType) {
        layoutType = _layoutType;
        if (this.layout == null) {
            if (layoutType == 0) {
                this.layout = new RelativeLayout(mActivity);
                // addContentView places the overlay above the activity's existing content instead
                // of replacing it.
                mActivity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                this.fakeView = new ImageView(mActivity);
                BgView = new View(mActivity);
                BgButton = new ImageButton(mActivity);
                //设置这个view的背景,透明黑
                BgView.setBackgroundColor(Color.argb(178, 0, 0, 0));
                //设置这个view要填充的屏幕
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                BgView.setLayoutParams(mParams);
                BgButton.setLayoutParams(mParams);
                // Resource 0 removes the button's default background, so it blocks touches behind
                // the ad without being drawn.
                BgButton.setBackgroundResource(0);
                //把view添加到布局中
                layout.addView(BgView);
                // Children draw in insertion order, so the backdrop sits under the placeholder,
                // and adView and closeButton, added later by setAdView, draw above all three.
                layout.addView(BgButton);
                layout.addView(fakeView);
                // Both start hidden; setAdView and the load-failure callback show them only for
                // "MR".
                BgButton.setVisibility(View.GONE);
                BgView.setVisibility(View.GONE);
            } else {
                this.layout = new AbsoluteLayout(mActivity);
                mActivity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                this.fakeView = new ImageView(mActivity);
                BgView = new View(mActivity);
                BgButton = new ImageButton(mActivity);
                //设置这个view的背景,透明黑
                BgView.setBackgroundColor(Color.argb(178, 0, 0, 0));
                //设置这个view要填充的屏幕
                DisplayMetrics metrics = new DisplayMetrics();
                // AbsoluteLayout needs explicit pixel sizes, so the backdrop is sized to the
                // display at position 0,0.
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                int screen_w = metrics.widthPixels;
                int screen_h = metrics.heightPixels;
                AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(screen_w, screen_h, 0, 0);
                BgView.setLayoutParams(mParams);
                BgButton.setLayoutParams(mParams);
                BgButton.setBackgroundResource(0);
                //把view添加到布局中
                layout.addView(BgView);
                layout.addView(BgButton);
                layout.addView(fakeView);
                BgButton.setVisibility(View.GONE);
                BgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pX and pY are stored even when the call returns early, so a later rebuild uses the newest
     * values.
     */
    public void showBanner(final String publisher, String testDevice, String classname, final String size, final String position, int _pX, int _pY) {
        pX = _pX;
        pY = _pY;
        // After closeAd, every show request turns into a hide.
        if (isOpen) {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
            return;
        }
        adPublisher = publisher;
        unityClassName = classname;

        Log.d("AdMobPlugin", "size = " + size);
        Log.d("AdMobPlugin", "adSize = " + adSize);
        // A repeat call with the same size returns while the placeholder or the ad is on screen; a
        // new size, or an ad that is hidden, falls through to a rebuild.
        if (fakeView != null || adView != null) {
            if (size.equals(adSize)) {
                if (fakeView.isShown()) {
                    Log.d("AdMobPlugin", "fakeView is show:" + fakeView.isShown());
                    return;
                } else if( adView.isShown()) {
                        Log.d("AdMobPlugin", "adView is show:" + adView.isShown());
                        return;
                }
            }
        }
        adSize = size;
        adPosition = position;
        // View work must run on the UI thread; initLayout runs first so that layout and the
        // placeholder exist before setAdView uses them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLayout(layoutType);
                setAdView();
            }
        });
    }

    /**
     * Cancels all three timers so that none of them can re-show or enable anything later, then
     * hides the views with INVISIBLE. The views stay attached, and setAdView removes them on its
     * next run.
     */
    public void hideAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adtimer != null) {
                    adtimer.cancel();
                    adtimer = null;
                }

                if (enablefullclosetimer != null ) {
                    enablefullclosetimer.cancel();
                    enablefullclosetimer = null;
                }

                if (reshowAdtimer != null) {
                    reshowAdtimer.cancel();
                    reshowAdtimer = null;
                }

                // The backdrop and placeholder are hidden only when a banner exists; otherwise the
                // closeButton check below still hides the placeholder.
                if (adView != null) {
                    fakeView.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.INVISIBLE);
                    BgView.setVisibility(View.INVISIBLE);
                    BgButton.setVisibility(View.INVISIBLE);
                }

                if (closeButton != null) {
                    fakeView.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void closeAd() {
        isOpen = true;
        hideAd();
    }

    /**
     * Fires 60 seconds after a banner's close button is clicked and rebuilds the banner through
     * setAdView.
     */
    private class ReShowAdTask extends java.util.TimerTask {
        // Captured on the UI thread when the task is built, right after the field gets its timer.
        private final Timer owner = reshowAdtimer;

        @Override
        public void run() {
            Log.d("plugin...", "ReShowAdTask.....");
            // hideAd and the close click null or replace this field on the UI thread. The check
            // runs there too and skips the rebuild when this task's timer is no longer current;
            // cancelling ends the timer's thread.
            owner.cancel();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reshowAdtimer == owner) {
                        Log.d("plugin...", "ReShowAdTask.....bb");
                        reshowAdtimer = null;
                        setAdView();
                    }
                }
            });
        }
    }

    //全屏广告关闭按钮启用的定时回调
    private class enableCloseAdTask extends java.util.TimerTask
    {
        @Override
        public void run() {
            // Runs on the timer's thread; enableCloseAd posts the view change to the UI thread,
            // and the field is then cleared so later code finds no live timer.
            if (enablefullclosetimer != null) {
                enableCloseAd();
                enablefullclosetimer.cancel();
                enablefullclosetimer = null;
            }
        }
    }

    /**
     * Shared by every banner AdView built in setAdView.
     */
    AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load keeps the placeholder and close button visible so the user can still
            // dismiss the spot; the backdrop is added only if adSize is "MR" at that moment.
            if (isOpen) {
                hideAd();
                return;
            } else {
                Log.d("AdMobPlugin", "onFailedToReceiveAd............");
                if (closeButton != null) {
                    fakeView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    if (adSize.equals("MR")) {
                        BgView.setVisibility(View.VISIBLE);
                        BgButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        @Override
        public void onAdLoaded() {
            // A loaded ad hides the placeholder; the AdView itself was already made visible when
            // setAdView added it.
            if (isOpen) {
                hideAd();
                return;
            } else {
                if (fakeView != null)
                    fakeView.setVisibility(View.INVISIBLE);
                Log.d("AdMobPlugin", "Receive new Ad......");
            }
        }
    };

    // 关闭广告(一般关闭)，界面按钮事件 Event when click the closeButton of ad,
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // GONE hides every overlay view. For "MR" all pending timers are cancelled and
            // closeFullAd is called; for a banner, a re-show is scheduled instead.
            if (view == closeButton) {
                if (closeButton != null) {
                    adView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    BgView.setVisibility(View.GONE);
                    BgButton.setVisibility(View.GONE);
                    fakeView.setVisibility(View.GONE);

                    if (adSize.equals("MR")) {
                        if (adtimer != null) {
                            adtimer.cancel();
                            adtimer = null;
                        }
                        closeFullAd();

                        if (reshowAdtimer != null) {
                            reshowAdtimer.cancel();
                            reshowAdtimer = null;
                        }
                    } else {
                        // The field must be assigned before ReShowAdTask is constructed, because
                        // the task captures reshowAdtimer as its owner while it is being built.
                        reshowAdtimer = new Timer();
                        reshowAdtimer.schedule(new ReShowAdTask(), 60000);
                    }
                }
            }
        }
    };

    /**
     * Forces adSize "MR" and position "cc", then posts two UI tasks that run in order. The first
     * builds the placeholder, backdrop and close button; the second loads the interstitial.
     */
    public void showFullAd(final String publisher, String testDevice, String classname) {
        if (isOpen) {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
            return;
        }
        adPublisher = publisher;
        unityClassName = classname;
        adSize = "MR";
        adPosition = "cc";

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLayout(layoutType);
                setAdView();
            }
        });
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLayout(layoutType);
                // Prepare an interstitial ad
                if (interstitial == null) {
                    // The ad unit id is set only here, when the interstitial is created.
                    interstitial = new InterstitialAd(mActivity);
                    interstitial.setAdUnitId(adPublisher);
                }

                Log.d("AdMobPlugin", "android ..showFullAd" + unityClassName);

                // After the first task the "MR" branch of setAdView has normally left a live
                // timer, so this replaces its 5-second delay with 8 seconds counted from now.
                if (enablefullclosetimer != null) {
                    enablefullclosetimer.cancel();
                    enablefullclosetimer = new Timer();;
                    enablefullclosetimer.schedule(new enableCloseAdTask(), 8000);
                }

                // Marks the emulator and TEST_DEVICE_ID as test devices on every interstitial
                // request, whatever isTesting holds.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(TEST_DEVICE_ID)
                        .build();
                interstitial.loadAd(adRequest);

                // On failure the close button is enabled at once instead of waiting for the timer.
                // On success the overlay is hidden and the interstitial is shown unless closeAd
                // has run.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("AdMobPlugin", "full ad failed to receive....");
                        if (closeButton != null) {
                            closeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d("AdMobPlugin", "full ad ok to receive....");
                        // hideAd cancels the close-enable timer and hides the placeholder and
                        // close button before the interstitial covers the screen.
                        hideAd();

                        if (!isOpen) {
                            closeFullAd();

                            Log.d("AdMobPlugin", "full ad show....");
                            interstitial.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread after initLayout. It discards the old AdView and close button,
     * creates a new AdView for non-"MR" sizes, and sizes the placeholder by device kind and ad
     * size. It then positions the placeholder, AdView and close button by layoutType and
     * adPosition, and adds the new views to the overlay.
     */
    public void setAdView() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int screen_w = metrics.widthPixels;
        int screen_h = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay();

        int bannerWidth = (int) (320 * density);
        int bannerHeight = (int) (50 * density);
        float widthScale = screen_w / 320;
        float heightScale = screen_h / 480;


        if (enablefullclosetimer != null) {
            enablefullclosetimer.cancel();
            enablefullclosetimer = null;
        }

        if (adView != null) {
            // With both timers set the current views are kept and nothing is rebuilt.
            if (adtimer != null && reshowAdtimer != null) {
                return;
            }
            try {
                // Any exception from removing the old banner is swallowed so the rebuild can go
                // on.
                layout.removeView(adView);
            } catch (Exception e) {
            }
            if (closeButton != null) {
                layout.removeView(closeButton);
                closeButton = null;
            }
            adView = null;
            // Hidden rather than removed, because these views belong to initLayout and are reused
            // across rebuilds.
            BgView.setVisibility(View.INVISIBLE);
            BgButton.setVisibility(View.INVISIBLE);
        }

        boolean isCurrentFullAd = false;
        if (adSize.equals("MR")) {
            isCurrentFullAd = true;
        }

        // Also covers a close button left from an "MR" layout, where adView was null and the block
        // above did not run.
        if (closeButton != null) {
            layout.removeView(closeButton);
            closeButton = null;
        }

        TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isPhone = false;
        // PHONE_TYPE_NONE is treated as a tablet. Both branches build the same AdView; isPhone
        // only changes the placeholder size below.
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            //介质是平板
            if (!isCurrentFullAd) {
                //创建AdRequest
                AdRequest mAdRequest = new AdRequest.Builder().build();
                //是否是测试广告
                mAdRequest = checkTest(mAdRequest);
                //创建AdView
                adView = new AdView(mActivity);
                //设置发布者ID
                adView.setAdUnitId(adPublisher);
                //设置AdView广告尺寸
                adView.setAdSize(SystemSettings.checkW() ? AdSize.LEADERBOARD : AdSize.BANNER);
                //设置广告监听者
                adView.setAdListener(mAdListener);
                //向google请求广告
                adView.loadAd(mAdRequest);
            }
            isPhone = false;
        } else {
            //介质是电话，手机
            if (!isCurrentFullAd) {
                //创建AdRequest
                AdRequest mAdRequest = new AdRequest.Builder().build();
                //是否是测试广告
                mAdRequest = checkTest(mAdRequest);
                //创建AdView
                adView = new AdView(mActivity);
                //设置发布者ID
                adView.setAdUnitId(adPublisher);
                //设置AdView广告尺寸
                adView.setAdSize(SystemSettings.checkW() ? AdSize.LEADERBOARD : AdSize.BANNER);
                //设置广告监听者
                adView.setAdListener(mAdListener);
                //向google请求广告
                adView.loadAd(mAdRequest);
            }
            isPhone = true;
        }

        // Sizes are in dp scaled by density: "MR" is 300x250, a phone banner 320x50 and a tablet
        // banner 728x90. At density 2 a tablet banner becomes 1456x180 pixels.
        int ad_w;
        int ad_h;
        if (isPhone) {
            if (isCurrentFullAd) {
                ad_w = (int) (300 * density);
                ad_h = (int) (250 * density);
                fakeView.setBackgroundResource(R.drawable.z_320x250);
            } else {
                ad_w = (int) (320 * density);
                ad_h = (int) (50 * density);
                fakeView.setBackgroundResource(R.drawable.z_320x50);
            }
        } else {
            if (isCurrentFullAd) {
                ad_w = (int) (300 * density);
                ad_h = (int) (250 * density);
                fakeView.setBackgroundResource(R.drawable.z_320x250);
            } else {
                ad_w = (int) (728 * density);
                ad_h = (int) (90 * density);
                fakeView.setBackgroundResource(R.drawable.z_728x90);
            }
        }

        Log.d("AdMobPlugin", "density:" + density + " ad w:" + ad_w + " ad h:" + ad_h );
        Bitmap bm;
        // Only a density of exactly 3 selects ad_off_75.png; every other density uses ad_off.png.
        if (density == 3) {
            bm = loadDataFromAsset(mActivity, "ad_off_75.png");
        } else {
            bm = loadDataFromAsset(mActivity, "ad_off.png");
        }
        Drawable deleteImage = new BitmapDrawable(bm);

        // A fresh button for each rebuild; the old one was removed above.
        closeButton = new ImageView(mActivity);
        if (layoutType == 0) {
            if (isCurrentFullAd) {
                // Calculate rect to place ad on center of screen.
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mParams.leftMargin = 0;
                // Centres the rectangle. With a 1080x1920 screen at density 3 the ad is 900x750,
                // so the placeholder sits at left 90, top (1920-750)/2 = 585.
                mParams.topMargin = (screen_h - ad_h) / 2;
                if (adView != null) {
                    adView.setLayoutParams(mParams);
                }
                RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mfakeParams.leftMargin = (screen_w - ad_w) / 2;
                mfakeParams.topMargin = (screen_h - ad_h) / 2;
                fakeView.setLayoutParams(mfakeParams);

                Bitmap close_bm = loadDataFromAsset(mActivity, localeFolder + "ad_03.png");

                RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The close button sits just below the ad, right-aligned with its right edge. In
                // the example above it goes at top (1920+750)/2 = 1335 and left 1080-90 minus the
                // image width.
                mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                mCloseParams.topMargin = (screen_h + ad_h) / 2;
                closeButton.setLayoutParams(mCloseParams);
                closeButton.setImageBitmap(close_bm);
                closeButton.setOnClickListener(mOnClickListener);
                // It is made visible at the end of this method but stays disabled until
                // enableCloseAdTask fires, the interstitial fails to load, or hideAd runs.
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(false);


                RelativeLayout.LayoutParams mCountdownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mCountdownParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - deleteImage.getIntrinsicWidth() + 10;
                mCountdownParams.topMargin = (screen_h + ad_h) / 2 + 8;

                enablefullclosetimer = new Timer();;
                enablefullclosetimer.schedule(new enableCloseAdTask(), 5000);
            } else {
                // In the relative layout only "tc" and "bc" get layout params; any other position
                // leaves the views with whatever params they already hold.
                if(adPosition.equals("tc")) {
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mParams.leftMargin = (screen_w - ad_w) / 2;
                    mParams.topMargin = 0;
                    adView.setLayoutParams(mParams);

                    RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mfakeParams.leftMargin = (screen_w - ad_w) / 2;
                    mfakeParams.topMargin = 0;
                    fakeView.setLayoutParams(mfakeParams);

                    RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    Bitmap close_bm;
                    if (density == 3) {
                        close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        close_bm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                    // Centres the close button vertically inside the top banner: with ad_h 100 and
                    // a 40-pixel image, top is 30.
                    mCloseParams.topMargin = (ad_h - close_bm.getHeight()) / 2;
                    closeButton.setLayoutParams(mCloseParams);
                    closeButton.setImageBitmap(close_bm);
                } else if(adPosition.equals("bc")) {
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mParams.leftMargin = (screen_w - ad_w) / 2;
                    mParams.topMargin = screen_h - ad_h;
                    adView.setLayoutParams(mParams);

                    RelativeLayout.LayoutParams mfakeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mfakeParams.leftMargin = (screen_w - ad_w) / 2;
                    mfakeParams.topMargin = screen_h - ad_h;
                    fakeView.setLayoutParams(mfakeParams);

                    RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    Bitmap close_bm;
                    if (density == 3) {
                        close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        close_bm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    mCloseParams.leftMargin = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                    // Places the button half its height below the banner's top edge: with screen_h
                    // 1920, ad_h 100 and a 40-pixel image, top is 1840.
                    mCloseParams.topMargin = screen_h - ad_h + close_bm.getHeight()/2;
                    closeButton.setLayoutParams(mCloseParams);
                    closeButton.setImageBitmap(close_bm);
                }
            }
        } else {
            if (isCurrentFullAd) {
                Bitmap close_bm = loadDataFromAsset(mActivity, localeFolder + "ad_03.png");
                closeButton.setImageBitmap(close_bm);

                // Same centring as the relative "MR" branch, expressed as x and y in
                // AbsoluteLayout params with the height fixed to ad_h.
                int ad_x = (screen_w - ad_w) / 2;
                int ad_y = (screen_h - ad_h) / 2;
                int close_x = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                int close_y = (screen_h + ad_h) / 2;

                // Calculate rect to place ad on center of screen.
                AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                if (adView != null) {
                    adView.setLayoutParams(mParams);
                }

                AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                fakeView.setLayoutParams(mfakeParams);

                AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, close_x, close_y);
                closeButton.setLayoutParams(mCloseParams);
                closeButton.setOnClickListener(mOnClickListener);
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(false);

                enablefullclosetimer = new Timer();;
                enablefullclosetimer.schedule(new enableCloseAdTask(), 5000);
            } else {
                if (adPosition.equals("pc")) {
                    Bitmap close_bm;
                    if (density == 3) {
                        close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        close_bm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    closeButton.setImageBitmap(close_bm);

                    int ad_x = (screen_w - ad_w) / 2;
                    // pY is measured up from the bottom edge: with screen_h 1920, pY 200 and ad_h
                    // 100, ad_y is 1620, and a 40-pixel close image is placed at 1620 + 30 = 1650.
                    int ad_y = screen_h - pY - ad_h;
                    int close_x = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                    int close_y = ad_y + (ad_h - close_bm.getHeight()) / 2;

                    AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                    adView.setLayoutParams(mParams);

                    AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                    fakeView.setLayoutParams(mfakeParams);

                    AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, close_x, close_y);
                    closeButton.setLayoutParams(mCloseParams);
                } else if (adPosition.equals("bc")) {
                    Bitmap close_bm;
                    if (density == 3) {
                        close_bm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        close_bm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    closeButton.setImageBitmap(close_bm);

                    int ad_x = (screen_w - ad_w) / 2;
                    // Bottom banner flush with the screen edge, with the close button centred
                    // vertically inside it.
                    int ad_y = screen_h - ad_h;
                    int close_x = screen_w - (screen_w - ad_w) / 2 - close_bm.getWidth();
                    int close_y = ad_y + (ad_h - close_bm.getHeight()) / 2;

                    AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                    adView.setLayoutParams(mParams);

                    AbsoluteLayout.LayoutParams mfakeParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, ad_h, ad_x, ad_y);
                    fakeView.setLayoutParams(mfakeParams);

                    AbsoluteLayout.LayoutParams mCloseParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, close_x, close_y);
                    closeButton.setLayoutParams(mCloseParams);
                }
            }
        }


        // Every branch ends with the placeholder and close button visible; the listener is
        // attached here because the banner branches do not set it.
        fakeView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(mOnClickListener);

        // adView is null for "MR", so only the close button is added then; both are added after
        // initLayout's children and so draw above them.
        if (adView != null) {
            layout.addView(adView);
        }
        layout.addView(closeButton);

        if (adSize.equals("MR")) {
            BgView.setVisibility(View.VISIBLE);
            BgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null if the asset cannot be opened or BitmapFactory cannot decode it, and closes the
     * stream on every path.
     */
    public Bitmap loadDataFromAsset(Activity activity, String filename) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = activity.getAssets().open(filename);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    //启用全屏广告的关闭按钮并更换按钮图片
    private void enableCloseAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button may have been replaced by a rebuild since the timer started; this
                // acts on the current one, enables it and swaps the image from ad_03.png to the
                // localized ad_02.png.
                if (closeButton != null) {
                    closeButton.setEnabled(true);
                    Bitmap close_bm = loadDataFromAsset(mActivity, localeFolder + "ad_02.png");
                    closeButton.setImageBitmap(close_bm);
                }
            }
        });
    }


    /**
     * Only logs; it is called when an "MR" ad is closed and just before the interstitial is shown.
     */
    public void closeFullAd() {
        Log.d("AdMobPlugin", "close ad ...UnitySendMessage....");
    }

    public String getLocale() {
        String locale;
        // Builds "language_COUNTRY" from the default locale, for example "zh_TW"; with no country
        // set it becomes something like "en_".
        locale = String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        Log.d("AdMobPlugin", "android ...getLocale" + locale);
        return locale;
    }

    //测试模式
    private AdRequest checkTest(AdRequest mAdRequest) {
        // When testing, the passed request is discarded and replaced by one that lists the
        // emulator and TEST_DEVICE_ID as test devices.
        if (isTesting) {
            //模拟器测试
            mAdRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(TEST_DEVICE_ID)
                    .build();
        }
        return mAdRequest;
    }

    /**
     * Starts true, so banner requests carry the test devices unless this field is changed.
     */
    boolean isTesting = true;
}
