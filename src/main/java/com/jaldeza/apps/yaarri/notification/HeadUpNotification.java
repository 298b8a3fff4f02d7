package com.jaldeza.apps.yaarri.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.jaldeza.apps.yaarri.R;

import java.util.List;

/**
 * Builds a notification whose large icon is loaded by Universal Image Loader. It is posted from
 * the loader callbacks, so nothing appears until loading completes, fails or is cancelled. Each of
 * those paths falls back to the launcher icon.
 */
public class HeadUpNotification {

    private static final String NOTIFICATION_TAG = "HeadUp";
    private static String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";

    public static void notify(final Context context,String imageUrl, final String title, final String body, final int number, PendingIntent pendingIntent) {

        // DEFAULT_ALL sets every defaults bit, so sound, vibration and lights are all requested.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.notifi)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .build();

        // Exactly one of the three terminal callbacks below posts the notification, once per call
        // to notify.
        ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

                // The cast requires ic_launcher to resolve to a bitmap resource, not a vector or
                // adaptive icon.
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());

                performNotificationShow(context,builder);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A completed load can still deliver no bitmap, so the launcher icon is used then
                // as well.
                if(bitmap == null){
                    builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                }
                else {
                    builder.setLargeIcon(bitmap);
                }

                performNotificationShow(context,builder);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

                // Fall back to a memory-cached copy if the image is already on disk
                if (ImageLoader.getInstance().getDiskCache().get(s) != null) {
                    // Several cached sizes of the same URI may be returned; the first one found is
                    // used.
                    List<Bitmap> bitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(s, ImageLoader.getInstance().getMemoryCache());
                    if (bitmapList.size() > 0) {
                        builder.setLargeIcon(bitmapList.get(0));
                    }
                    else {
                        builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                    }
                }
                else {
                    builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                }
                performNotificationShow(context,builder);

            }
        });
    }

    private static void performNotificationShow(Context context,NotificationCompat.Builder builder){
        // From API 26 a notification is shown only if it names a channel. Creating a channel whose
        // id already exists does not change its importance, lights or vibration, so edits to these
        // settings reach only new installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = "Chat Messages";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // The channel id must be on the builder before build() below.
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        notify(context,builder.build());
    }

    /**
     * Every notification uses tag "HeadUp" and id 0, so a new one replaces the one still showing.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * This must use the same tag and id pair as notify, or the notification stays visible.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);

        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
