/*
 * Turns a push broadcast into a status-bar notification that opens an item, puzzle or designer
 * screen. onReceive reads a JSON string from the intent extra "com.avos.avoscloud.Data" and parses
 * it into map for the title, text and ticker. It then parses that map's "customer_args" value into
 * map_action, whose "type" picks the target activity and its id extra. getDefalutIntent wraps that
 * intent in the PendingIntent that becomes the notification's tap action.
 */
package com.melvozo.miaosi.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver
{
    private Map<String, Object> map;
    private NotificationManager manager;
    private Map<String, Object> map_action;

    @Override
    public void onReceive(Context context, Intent intent)
    {

         manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            // The JSONObject round trip rejects a malformed payload early: a JSONException jumps
            // to the catch, and nothing is posted.
            JSONObject json = new JSONObject(intent.getExtras().getString(
                    "com.avos.avoscloud.Data"));
            map = ParseJson.parseJsonDeatil(json.toString());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentTitle(map.get("title").toString());
            builder.setContentText(map.get("alert").toString());
            builder.setTicker(map.get("notify_title").toString());

            builder.setAutoCancel(true);
            Intent intent_act = new Intent();

            // customer_args holds a second JSON string, so it is parsed again; its "type" key and
            // one id key drive the switch below.
            map_action = ParseJson.parseJsonDeatil(map.get("customer_args").toString());

            // A type other than these three cases leaves intent_act with no target class or
            // extras, but the notification is still posted.
            switch (map_action.get("type").toString())
            {

                case "push_item":
                {

                    intent_act.setClass(context, DetailsActivity.class);
                    intent_act.putExtra("itemId", map_action.get("item_id")
                            .toString());
                }

                break;
                case "push_puzzle":
                {

                    intent_act.setClass(context, PuzzleDetailsActivity.class);
                    intent_act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_act.putExtra("flag", false);
                    intent_act.putExtra("puzzle_id", map_action.get("puzzle_id")
                            .toString());
                }

                break;
                case "push_designer":
                {

                    String desinger_id = map_action.get("designer_id").toString();
                    intent_act.setClass(context, PortfolioActivity.class);
                    intent_act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_act.putExtra("uid", desinger_id);
                }
                break;
            }
            builder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL, intent_act, context));
            // The id is always 1, so a new push replaces the previous notification with that id,
            // including one posted by MyService.
            manager.notify(1, builder.build());
        } catch (JSONException e)
        {

        }

    }

    /**
     * 通知栏消息的 PendingIntent，使用随机请求码使每条通知保留各自的参数
     */
    public PendingIntent getDefalutIntent(int flags, Intent intent, Context context)
    {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, flags);
        return pendingIntent;
    }
}
