/*
 * Started service that posts the same kind of push notification as the broadcast receiver, but
 * from a JSON string in the intent's "data" extra. onStartCommand parses the top-level fields into
 * map, parses "customer_args" into map_action, and lets its "type" choose the activity opened on
 * tap. getDefalutIntent builds the PendingIntent for that tap. The service stops itself after
 * posting, so each start yields one notification.
 */
package com.melvozo.miaosi.BroadcastReceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.LogUtil;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;

import java.util.Map;

public class MyService extends Service
{
    private NotificationManager manager;
    Intent intent_act;
    private Map<String, Object> map;
    private Map<String, Object> map_action;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {

        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // No exception is caught here, and each read below calls toString on the stored value, so
        // the payload is expected to carry title, alert, notify_title and customer_args.
        map = ParseJson.parseJsonDeatil(intent.getStringExtra("data"));

        manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(map.get("title").toString());
        builder.setContentText(map.get("alert").toString());
        builder.setTicker(map.get("notify_title").toString());
        builder.setAutoCancel(true);

        map_action = ParseJson.parseJsonDeatil(map.get("customer_args").toString());
        LogUtil.log.e("+++++map_action++++++", map_action.toString());
        intent_act = new Intent();

        // Unlike the receiver, each case sets the content intent itself, so any other type posts a
        // notification with no tap action.
        switch (map_action.get("type").toString())
        {
            case "push_item":
            {

                intent_act.setClass(this, DetailsActivity.class);
                intent_act.putExtra("itemId", map_action.get("item_id").toString());
                builder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, intent_act));
            }
            break;
            case "push_puzzle":
            {

                LogUtil.log.e("+++++puzzle_id++++++", map_action.toString());
                intent_act.setClass(this, PuzzleDetailsActivity.class);
                intent_act.putExtra("flag", false);
                intent_act.putExtra("puzzle_id", map_action.get("puzzle_id").toString());
                builder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, intent_act));
            }
            break;
            case "push_designer":
            {

                LogUtil.log.e("+++++desinger_id++++++", map_action.toString());
                intent_act.setClass(this, PortfolioActivity.class);
                intent_act.putExtra("uid", map_action.get("designer_id").toString());
                builder.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, intent_act));
            }
            break;
        }

        // Fixed id 1 replaces any earlier notification with id 1, including one posted by the
        // receiver.
        manager.notify(1, builder.build());
        // stopSelf(startId) stops the service only when startId is the most recent start request,
        // so a start delivered in the meantime keeps it running.
        stopSelf(startId);

        // Killed before it posted, the service gets this push again; it is never restarted without one.
        return START_REDELIVER_INTENT;
    }

    public PendingIntent getDefalutIntent(int flags, Intent intent)
    {
        // The request code is fixed at 1, unlike the receiver's random code. Intents that differ
        // only in extras resolve to the same PendingIntent, so callers pass FLAG_UPDATE_CURRENT to
        // give it the latest push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                flags);
        return pendingIntent;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("MyService", "onDestroy");
    }

}
