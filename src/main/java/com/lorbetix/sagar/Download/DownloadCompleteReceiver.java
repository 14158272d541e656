/*
 * Handles the tap on a finished download's notification: it closes open system dialogs, opens the
 * Airforce screen with the downloaded video and removes the notification whose id the intent
 * carries.
 */
package com.lorbetix.sagar.Download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbetix.sagar.UI.Airforce;
import com.lorbetix.sagar.video.VideoItem;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    VideoItem videoModel;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("onPostExecute........................." + intent.getIntExtra("id", 0));
        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        // This is the id the download's notification was posted under, so the cancel below removes
        // that notification.
        int notificationId = intent.getIntExtra("id", 0);
        this.videoModel = (VideoItem) intent.getSerializableExtra("video_model");
        Intent airforceIntent = new Intent(context, Airforce.class);
        // The video arrives as "video_model" and is handed to the Airforce screen as "video_id".
        airforceIntent.putExtra("video_id", this.videoModel);
        airforceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(airforceIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
