/*
 * Static helpers used across the app: dp-to-pixel conversion, toasts, progress and alert dialogs,
 * relative and fixed date text, logout, image loading through Universal Image Loader, launcher
 * shortcuts, Gson setup and size formatting. Most helpers reach resources through
 * NeolionApplication.getAppContext() rather than a passed Context. One main-looper Handler lets
 * toasts and the logout cleanup be requested from any thread. The image helpers share one lazily
 * built DisplayImageOptions. They use each ImageView's tag to remember which url it shows or is
 * loading.
 */
package com.solbevik.mooc.support.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solbevik.mooc.Config;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.DateTypeAdapter;
import com.solbevik.mooc.ui.main.discuss.holder.ShowImageDetailView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

    public static final String TAG = "UTIL";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String ONLY_MONTH_FORMAT = "yyyy-MM";
    public static final String SIMPLE_DATE_FORMATTER = "yyyy-MM-dd HH:mm:ss";
    static DecimalFormat df = new DecimalFormat("###.0");
    /**
     * Shared formatter used by formatDate, giving year-month-day and 24-hour time.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SIMPLE_DATE_FORMATTER);
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread calls
     * startToast or logout.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built on first use by getDisplayImageOptions and then reused by every image helper.
     */
    private static DisplayImageOptions mDisplayImageOptions = null;

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dp2pixel(int dp) {
        return (int) ((0.5f) + dp * NeolionApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps the same 0.5 offset but does not truncate, so 10 dp at density 2.0 returns 20.5f, not
     * 20.
     */
    public static float dp2pixelF(int dp) {
        return (0.5f) + dp * NeolionApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static void startToast(@StringRes int resId) {
        startToast(NeolionApplication.getAppContext().getString(resId));
    }

    /**
     * Null or empty text shows nothing. Otherwise the toast is posted to the main thread, so it
     * may appear after this method returns.
     */
    public static void startToast(final String words) {
        if (!TextUtils.isEmpty(words)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NeolionApplication.getAppContext(), words, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static String getString(@StringRes int resId) {
        return NeolionApplication.getAppContext().getString(resId);
    }

    /**
     * With animation true, the toast is centered and shown on the calling thread, with no posting
     * and no empty-text check. With false, it defers to the posting overload.
     */
    public static void startToast(String words, boolean animation) {
        if (animation) {
            Toast t = Toast.makeText(NeolionApplication.getAppContext(), words, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        } else {
            startToast(words);
        }
    }

    /**
     * Uses the loading string as the message with no title. The dialog is indeterminate and is
     * already showing when returned.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, null, context.getString(R.string.loading));
    }

    public static ProgressDialog showProgressDialog(Context context, String content) {
        return ProgressDialog.show(context, null, content, true);
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String content) {
        return ProgressDialog.show(context, title, content, true);
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. The view only
     * supplies the window token.
     */
    public static final void hideInputMethod(final Activity act, final View view) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns "" for a null context or when the SIM reports no number. A leading +86 country
     * prefix is cut, so only the local number remains.
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        if (context == null) {
            return phoneNumber;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        } else {
            if (phoneNumber.startsWith("+86")) {
                phoneNumber = phoneNumber.substring(3);
            }
        }
        return phoneNumber;
    }

    /**
     * 格式化时间
     */
    public static String getSmartDate(Date date) {
        // The checks run in order: calendar yesterday, calendar day before yesterday, then
        // minutes, then hours, then a plain yyyy-MM-dd date.
        if (date == null) {
            return "未知时间";
        }

        Date curDate = new Date();

        Calendar yesCal = Calendar.getInstance();
        yesCal.setTime(curDate);
        yesCal.add(Calendar.DAY_OF_YEAR, -1);

        Calendar preYesCal = Calendar.getInstance();
        preYesCal.setTime(curDate);
        preYesCal.add(Calendar.DAY_OF_YEAR, -2);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);

        // Compares calendar days, not elapsed time, so a timestamp from 23:50 seen at 00:10 gives
        // 昨天 (yesterday) although only 20 minutes passed.
        if ((dateCal.get(Calendar.YEAR) == yesCal.get(Calendar.YEAR)) && dateCal.get(Calendar.DAY_OF_YEAR) == yesCal.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        } else if ((dateCal.get(Calendar.YEAR) == preYesCal.get(Calendar.YEAR)) && dateCal.get(Calendar.DAY_OF_YEAR) == preYesCal.get(Calendar.DAY_OF_YEAR)) {
            return "前天";
        }

        // Whole minutes elapsed. A future date gives zero or less and is reported as 刚刚 (just
        // now).
        long delta = (curDate.getTime() - date.getTime()) / 1000 / 60;
        if (delta <= 0) {
            return "刚刚";
        } else if (delta > 0 && delta < 60) {
            return delta + "分钟前";
        }

        // Integer division drops the remainder: 150 minutes becomes 2 and gives 2小时前. Anything
        // over 24 hours that was not caught as yesterday or the day before falls through to the
        // date.
        delta = delta / 60;

        if (delta > 0 && delta <= 24) {
            return delta + "小时前";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(date);
    }

    /**
     * A null date returns an empty string.
     */
    public static String formatDate(@NonNull Date date) {
        return date == null ? "" : simpleDateFormat.format(date);
    }

    /**
     * Local user preferences are cleared at once on the calling thread. The third-party unbinding
     * and the restart run later on the main thread.
     */
    public static void logout() {
        // 清除本地用户信息
        Config.getInstance().removeUserPref();
        // 清除第三方关联信息
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only when this service exists are the QQ, WEIXIN and SINA authorizations removed
                // and the app relaunched. The listener only logs completion.
                UMSocialService mSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
                if (mSocialService != null) {
                    SocializeListeners.SocializeClientListener listener = new SocializeListeners.SocializeClientListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, SocializeEntity entity) {
                            SMLogger.d(TAG, "delete socialize data.");
                        }
                    };
                    mSocialService.deleteOauth(NeolionApplication.getAppContext(), SHARE_MEDIA.QQ, listener);
                    mSocialService.deleteOauth(NeolionApplication.getAppContext(), SHARE_MEDIA.WEIXIN, listener);
                    mSocialService.deleteOauth(NeolionApplication.getAppContext(), SHARE_MEDIA.SINA, listener);
                    // The package's launch intent with CLEAR_TOP restarts the entry activity and
                    // clears activities above it if it is already in the task.
                    Intent i = NeolionApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(NeolionApplication.getAppContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NeolionApplication.getAppContext().startActivity(i);
                }
            }
        });

    }

    /**
     * Each call creates a new Typeface from the asset file.
     */
    public static Typeface getIconTypeface() {
        return Typeface.createFromAsset(NeolionApplication.getAppContext().getAssets(), "iconfont/iconfont.ttf");
    }

    /**
     * Shows the res placeholder at once and loads url with the shared memory- and disk-cached
     * options.
     */
    public static void setImageWithoutAnimation(Context context, final ImageView imageView, final String url, int res) {
        setImage(context, imageView, url, res, getDisplayImageOptions());
    }

    private static void setImageWithLoadingListener(final Context context,
                                                    final ImageView imageView, final String url, final int res,
                                                    DisplayImageOptions options,
                                                    final SimpleImageLoadingListener simpleImageLoadingListener) {
        // With no context, view or url, nothing loads and the view's tag is cleared. A later valid
        // url is then not mistaken for one already shown.
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            if (imageView != null) {
                imageView.setTag(null);
            }
            return;
        }
        // The tag equals url once a load for that url has started or finished, so repeated binds,
        // as in recycled list rows, do not restart it.
        if (url != null && url.equals(imageView.getTag())) {
            return;
        }
        // Cancels any load still running on this view before the tag changes, so a late result for
        // an older url does not replace this one.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setTag(url);
        imageView.setImageResource(res);
        ImageLoader.getInstance().displayImage(url, imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            if (simpleImageLoadingListener != null) {
                                simpleImageLoadingListener
                                        .onLoadingComplete(imageUri, view, loadedImage);
                            }
                            // Set after the caller's listener runs, so the same-url check keeps
                            // matching. If that listener throws, the exception is logged and this
                            // step is skipped.
                            view.setTag(url);
                        } catch (Exception e) {
                            SMLogger.e(TAG, "load image suc error     ", e);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        try {
                            // The caller's listener runs first, then the placeholder res is
                            // restored. The tag is cleared so a later request for the same url
                            // loads it again.
                            if (simpleImageLoadingListener != null) {
                                simpleImageLoadingListener.onLoadingFailed(imageUri, view,
                                        failReason);
                            }
                            view.setTag(null);

                            ((ImageView) view).setImageDrawable(NeolionApplication.getAppContext()
                                    .getResources().getDrawable(res));
                        } catch (Resources.NotFoundException e) {
                            SMLogger.e(TAG, "load image failed error     ", e);
                        }
                    }
                });
    }

    private static void setImage(final Context context,
                                 final ImageView imageView, final String url, final int res, DisplayImageOptions options) {

        // Unlike setImageWithLoadingListener, there is no same-url check, so every call starts a
        // new load.
        if (context == null || imageView == null) {
            return;
        }
        // An empty url leaves the placeholder showing and tags the view with "" rather than null.
        if (TextUtils.isEmpty(url)) {
            imageView.setTag("");
            imageView.setImageResource(res);
            return;
        }

        imageView.setTag(url);
        imageView.setImageResource(res);

        ImageLoader.getInstance().displayImage(url, imageView, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setTag(url);
                    }

                    // On failure the placeholder is restored, but the tag keeps url.
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        ((ImageView) view).setImageDrawable(NeolionApplication.getAppContext()
                                .getResources().getDrawable(res));
                    }
                });
    }

    /**
     * Plain pass-through: no placeholder, no tag, no null checks, and the library's default
     * options.
     */
    public static void setImage(String imageUrl, ImageView imageView,
                                ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView,
                imageLoadingListener);
    }

    /**
     * Public entry for tag-deduplicated loading with the shared options and the caller's listener.
     */
    public static void setImageedWithLoadingListener(final Context context,
                                                     final ImageView imageView, final String url, final int res,
                                                     final SimpleImageLoadingListener simpleImageLoadingListener) {
        setImageWithLoadingListener(context, imageView, url, res,
                getDisplayImageOptions(), simpleImageLoadingListener);
    }

    /**
     * goldCo is in hundredths: 150 gives "1.5", 105 gives "1.05" and 200 gives "2". Zero and
     * negatives take the integer branch, so -150 gives "-1".
     */
    public static String goldPriceFormat(int goldCo) {
        String ret = "";
        if (goldCo > 0 && goldCo % 100 > 0) {
            Double d = (double) goldCo / (double) 100;
            ret = String.valueOf(d);
        } else {
            ret = String.valueOf(goldCo / 100);
        }
        return ret;
    }

    /**
     * Memory and disk caching with ARGB_8888 bitmaps. Built on the first call, after which the
     * same object is returned.
     */
    public static DisplayImageOptions getDisplayImageOptions() {

        if (mDisplayImageOptions == null) {
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }

        return mDisplayImageOptions;
    }

    public static void setRefreshColorSchemeResources(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.c1);
        // The spinner's end offset is 24 dp converted with the current display metrics. The start
        // offset is 0.
        swipeRefreshLayout.setProgressViewOffset(false,
                0,
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, NeolionApplication.getAppContext().getResources()
                                .getDisplayMetrics())));
    }

    /**
     * left becomes the neutral button and right the positive one. Each is added only when its
     * label is non-empty. Each wrapper calls the caller's listener, if any, before dismissing.
     */
    public static void dialogBuilder(Context context, String title, String content, String leftStr, String rightStr, final DialogInterface.OnClickListener left, final DialogInterface.OnClickListener right) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(leftStr)) {
            builder.setNeutralButton(leftStr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (left != null) {
                                left.onClick(dialog, which);
                            }
                            dialog.dismiss();
                        }
                    });

        }
        builder.setTitle(title);
        if (!TextUtils.isEmpty(content)) {
            // Content text goes into the content TextView of the fragment_purchase layout. When
            // content is empty, no view is set.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_purchase, null);
            builder.setView(view);
            TextView contentTxt = (TextView) view.findViewById(R.id.content);
            contentTxt.setText(content);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            builder.setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (right != null) {
                        right.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alertDialog = builder.show();
        alertDialog.show();
    }

    public static int getDefaultAvatar() {
        return R.drawable.icon_avatar;
    }

    public static int getDefaultImage() {
        return R.drawable.icon_default_image;
    }

    /**
     * Opens a full-screen, focusable popup at the top of v's window, showing url in the touch
     * image view with color c7 as placeholder. The delete button runs onClickListener, if given,
     * and then dismisses.
     */
    public static void showImagePop(final Context context, View v, String url, final View.OnClickListener onClickListener) {
        final ShowImageDetailView showImageDetailView = new ShowImageDetailView();
        showImageDetailView.init(LayoutInflater.from(context), null);
        final PopupWindow popupWindow = new PopupWindow(showImageDetailView.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.c3_alpha));
        popupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
        Util.setImageWithoutAnimation(context, showImageDetailView
                .getTouchImageView(), url, R.color.c7);
        showImageDetailView.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing when the key is empty, a preference already exists for it, or the launcher
     * already lists a shortcut with the app label. Otherwise it sends the install broadcast and
     * stores "true" under the key, so the next call returns early.
     */
    public static void createShortCut(Context ctx, Class clazz, int iconResId, int appnameResId, String shortcutKey) {
        if (TextUtils.isEmpty(shortcutKey) || Config.getInstance().getStringPref(shortcutKey) != null || hasShortcut(ctx)) {
            return;
        }

        //创建快捷方式的Intent
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //是否允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 快捷方式的标题
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(appnameResId));
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                ctx.getApplicationContext(), iconResId);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        //快捷方式的操作
        Intent targetIntent = new Intent(ctx, clazz);
        // The key "main" gives the shortcut a MAIN/LAUNCHER intent. Any other key opens clazz with
        // NEW_TASK and CLEAR_TOP.
        if (!"main".equals(shortcutKey)) {
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            targetIntent.setAction(Intent.ACTION_MAIN);
            targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        //发送广播
        ctx.sendBroadcast(shortcutintent);
        Config.getInstance().setStringPref(shortcutKey, "true");
    }

    /**
     * 是否存在快捷方式
     */
    public static boolean hasShortcut(Context cx) {
        // Stays null if the label lookup throws.
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(cx.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
        }

        final String uriStr;
        // The launcher favorites provider is chosen by SDK level: the older authority before
        // Froyo, launcher2 from Froyo on. The result is true only when some row's title equals the
        // app label.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[]{title}, null);
        boolean result = false;
        // A null cursor, which query returns when no such provider exists, counts as no shortcut.
        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * Dates go through DateTypeAdapter. Everything else uses Gson defaults.
     */
    public static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());

        return gsonBuilder.create();
    }

    /**
     * Divides and rounds up to two decimals: 1572864 bytes is 1.5 MB and gives "1.5MB". 512000
     * bytes is 0.49 MB, not over 1, so KB is used and gives "500.0KB". Exactly 1 MB also falls to
     * KB as "1024.0KB".
     */
    public static String byteToMB(long size) {
        BigDecimal filesize = new BigDecimal(size);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        String stateString = "MB";
        if (returnValue > 1) {
            return (returnValue + stateString);
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

    /**
     * Recursive sum of file lengths. Anything that is not a plain file is recursed into, and a
     * directory that cannot be listed adds 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        // listFiles() returns null for missing or unreadable directories
        if (files == null) {
            return length;
        }
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }


}
