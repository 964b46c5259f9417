/*
 * Builds and posts notifications for call recording and cloud uploads. It posts an ongoing notice
 * while a call is recorded, a tap-dismissed notice once the call is saved, and custom-layout
 * notices for upload preparing, progress and completion. The two call notices use fixed ids, so
 * the ongoing one can be cancelled later. Upload preparing and cancel look up a per-provider id
 * from each upload service so they target the same entry as progress. On Android O and later the
 * call notices go through one shared channel that is created on each post.
 */
package com.studio.callrecorder.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.data.models.ContactInfo;
import com.studio.callrecorder.service.upload.UploadFileDropBoxService;
import com.studio.callrecorder.service.upload.UploadFileGoogleDriveService;
import com.studio.callrecorder.service.upload.UploadFileOneDriveService;
import com.studio.callrecorder.model.RecordingInfo;
import com.studio.callrecorder.ui.cloud.CloudProvider;
import com.studio.callrecorder.ui.main.MainActivity;

public class NotificationHelper {

    /**
     * Shared by both call notices; creating a channel again with an existing id does not add a
     * second channel.
     */
    private static String channelId = "call_recording_notification";

    /**
     * Posts the ongoing recording notice. Its title is the contact name, or the raw number when no
     * named contact matches, or "<unknown>" when the number is null or empty.
     */
    public static void showCallNotification(Context context, String phoneNumber) {
        if (context == null)
            return;

        // Used only when no number is given; a number with no named contact becomes the title
        // exactly as passed in.
        String name = "<unknown>";
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            ContactInfo contact = ContactLookup.findContact(context, phoneNumber);
            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                name = contact.getName();
            } else {
                name = phoneNumber;
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one, and NEW_TASK allows starting it from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 reuses any matching PendingIntent and replaces
        // its extras with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setWhen with setUsesChronometer makes the notice count elapsed time from the moment of
        // posting instead of showing a clock time.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.lbl_recording))
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setUsesChronometer(true)
                .setSmallIcon(R.drawable.ic_record_rec);

        // Channels exist only from API 26. The builder must name the channel before build(), and
        // the channel must exist before notify(), or the notice is not shown on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), importance);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notice through "clear all", so together with ongoing it stays
        // until id 101 is cancelled.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // cancelCallNotification removes id 101. Posting again under that id replaces the existing
        // notice rather than adding one.
        notificationManager.notify(101, notification);
    }

    /**
     * Posts the finished-call notice. Name resolution matches showCallNotification, but here the
     * name is the body text under a fixed "recorded call" title.
     */
    public static void showRecordedNotification(Context context, String phoneNumber) {
        if (context == null)
            return;

        String name = "<unknown>";
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            ContactInfo contact = ContactLookup.findContact(context, phoneNumber);
            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                name = contact.getName();
            } else {
                name = phoneNumber;
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.lbl_recorded_call))
                .setContentText(name)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_rec_done);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), importance);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // AUTO_CANCEL removes the notice when tapped. Because it always uses id 102, each new
        // recording replaces the previous notice instead of stacking.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(102, notification);
    }

    /**
     * Removes only the ongoing call notice, id 101; the recorded-call notice under id 102 is left
     * in place.
     */
    public static void cancelCallNotification(Context context) {
        if (context == null)
            return;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(101);
    }

    /**
     * notificationId has to equal the provider's upload id for cancelUploadNotification, and so
     * showUploadComplete, to remove it.
     */
    public static void showUploadProgress(Context context, int notificationId, RecordingInfo recordingInfo, int progress) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        contentView.setTextViewText(R.id.tv_file_name_notification, recordingInfo.fileName);
        // The provider string is turned into a display name by AppUtils; the same string later
        // picks which id showUploadComplete cancels.
        contentView.setTextViewText(R.id.tv_cloud_type_notification, AppUtils.getCloudProviderName(context, recordingInfo.provider));
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_synchronizing));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_upload_dark);

        if (progress >= 0) { // Nếu progress >= 0 show số %
            contentView.setTextViewText(R.id.tv_progress_notification, progress + "%");
        } else { // Show so file con lai can upload
            // With a negative progress and no files left, the progress text is blanked instead of
            // showing a zero count.
            if (recordingInfo.remainingFiles > 0)
                contentView.setTextViewText(R.id.tv_progress_notification, recordingInfo.remainingFiles + " " + context.getString(R.string.lbl_files_remaining));
            else
                contentView.setTextViewText(R.id.tv_progress_notification, "");
        }

        Intent intent = new Intent();
        intent.setAction("com.storevn.callrecorderx.RECEIVER_CANCEL_UPLOAD_FILE");
        // Tapping the cancel button sends a broadcast with this action. Request code 0 and flags 0
        // make repeated posts reuse the same PendingIntent unchanged.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        contentView.setOnClickPendingIntent(R.id.btn_cancel_upload_download, cancelPendingIntent);

        // Create an intent to open main screen when clicked on notification
        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, unlike the call notices,
        // which bring the existing instance to the top.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_cloud_upload_white);
        builder.setAutoCancel(false);
        builder.setContentIntent(contentIntent);
        // A custom RemoteViews layout replaces the standard title and text, so everything visible
        // comes from contentView.
        builder.setContent(contentView);
        builder.setOngoing(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Plain assignment replaces the flags that build() produced, leaving NO_CLEAR as the only
        // flag.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Reposting under the same id updates the notice in place as progress changes.
        manager.notify(notificationId, notification);
    }

    /**
     * Clears the provider's upload notice first, then posts a completion notice under a
     * clock-based id, so later uploads do not replace it and a tap dismisses it.
     */
    public static void showUploadComplete(Context context, RecordingInfo recordingInfo) {
        // The completion notice uses a different id, so without this cancel the progress or
        // preparing notice would stay visible beside it.
        cancelUploadNotification(context, recordingInfo.provider);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        // Hidden because a finished upload has nothing left to cancel.
        contentView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_synchronize_successfully));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_done_dark);
        // The file-name slot shows the app name here, not a file name.
        contentView.setTextViewText(R.id.tv_file_name_notification, context.getString(R.string.app_name));

        contentView.setTextViewText(R.id.tv_cloud_type_notification, AppUtils.getCloudProviderName(context, recordingInfo.provider));

        // Create an intent to open main screen when clicked on notification
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_cloud_done_white);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Truncating the millisecond clock to int gives a fresh id on almost every call, so each
        // completion stays as its own notice.
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Shows a non-dismissable "preparing" notice under the provider's upload id. A later
     * showUploadProgress that passes the same id replaces it in place.
     */
    public static void showUploadPreparing(Context context, String provider) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        contentView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        contentView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_preparing));
        contentView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_upload_dark);
        contentView.setTextViewText(R.id.tv_file_name_notification, context.getString(R.string.app_name));
        contentView.setTextViewText(R.id.tv_cloud_type_notification, AppUtils.getCloudProviderName(context, provider));

        // Create an intent to open main screen when clicked on notification
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_cloud_upload_white);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        // An unrecognised provider string keeps this clock-based id, which no later progress or
        // cancel call can target.
        int notificationId = (int) System.currentTimeMillis();
        // Providers are matched against the CloudProvider enum names; a null provider throws a
        // NullPointerException here.
        if (provider.equals(CloudProvider.GOOGLE_DRIVE.toString())) {
            notificationId = UploadFileGoogleDriveService.notificationId;
        } else if (provider.equals(CloudProvider.DROPBOX.toString())) {
            notificationId = UploadFileDropBoxService.notificationId;
        } else if (provider.equals(CloudProvider.ONE_DRIVE.toString())) {
            notificationId = UploadFileOneDriveService.notificationId;
        }
        manager.notify(notificationId, notification);
    }

    /**
     * Looks up the same per-provider id as showUploadPreparing and cancels it. A null provider
     * ends in the catch, and an unknown one cancels an unused clock-based id, so nothing is thrown
     * to the caller.
     */
    public static void cancelUploadNotification(Context context, String provider) {
        try {
            int notificationId = (int) System.currentTimeMillis();
            if (provider.equals(CloudProvider.GOOGLE_DRIVE.toString())) {
                notificationId = UploadFileGoogleDriveService.notificationId;
            } else if (provider.equals(CloudProvider.DROPBOX.toString())) {
                notificationId = UploadFileDropBoxService.notificationId;
            } else if (provider.equals(CloudProvider.ONE_DRIVE.toString())) {
                notificationId = UploadFileOneDriveService.notificationId;
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(notificationId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
