/*
 * Posts a notification with fixed message text when the app is not in the foreground, through one
 * shared instance. showNotification first asks isAppRunningForeground. It then builds the
 * notification from getNotificationCompatBuilder and posts it via getNotificationManager, which
 * registers the channel on Android 8.0 and later before returning the manager. The builder and the
 * channel use the same channel id, so on those versions notifications land in the channel created
 * here.
 */
package com.dorvalix.postgraduatestudent.im;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.MainActivity;

import java.util.List;

public class NotificationUtils {
    private static final NotificationUtils ourInstance = new NotificationUtils();

    public static NotificationUtils getInstance() {
        return ourInstance;
    }

    private NotificationUtils() {
        super();
    }
    //创建通知渠道id
    private static final String CHANNELID_NOTIFICATION = "mf_notification_channelid";

    public NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists leaves it unchanged, so calling this on every
        // post adds no duplicates, and the name and importance set here apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNELID_NOTIFICATION, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }
    /**
     * obtain the notification build
     */
    public NotificationCompat.Builder getNotificationCompatBuilder(Context context) {
        return new NotificationCompat.Builder(context,CHANNELID_NOTIFICATION )
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
    }
    /**
     * 消息通知栏
     *
     * @param context
     */
    public void showNotification(Context context) {
        // Returns without posting anything while the app's task is on top.
        if (isAppRunningForeground(context)) {
            return;
        }
        NotificationCompat.Builder builder = NotificationUtils.getInstance().getNotificationCompatBuilder(context);
        builder.setContentTitle("你有新消息");
        builder.setTicker("你有新消息");
        builder.setContentText("你有新消息");
        Intent intent = new Intent(context, MainActivity.class);
        // 520 is both this request code and the notification id used below, so a newer post
        // replaces the earlier one instead of stacking beside it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 520, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationUtils.getInstance().getNotificationManager(context).notify(520, notification);
    }
    public boolean isAppRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Looks only at the most recent task, comparing the package of its base activity with
            // this app's package while ignoring case.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() >= 1) {
                ComponentName topActivity = runningTaskInfos.get(0).baseActivity;
                boolean isApprunningForegroud = context.getPackageName().equalsIgnoreCase(topActivity.getPackageName());

                Log.d("utils", "app running in foregroud：" + isApprunningForegroud);
                return isApprunningForegroud;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            // Without the permission the check reports the app as not in front, so the
            // notification is still posted.
            Log.d("EasyUtils", "Apk doesn't hold GET_TASKS permission");
            e.printStackTrace();
        }
        return false;
    }
}
