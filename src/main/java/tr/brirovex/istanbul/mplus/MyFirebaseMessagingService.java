/*
 * Turns each incoming push data message into one on-screen notification. onMessageReceived takes
 * the "message" string from the data map and hands it to showNotification. showNotification reads
 * the title, body, sound and click target from that JSON, builds the tap intent and picks one of
 * two sounds, each with its own channel. On Android 8.0 and later it creates that channel, then
 * posts the notification. onNewToken records each new registration token.
 */
package tr.brirovex.istanbul.mplus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.istanbul.mplus.app.Main;
import tr.brirovex.istanbul.mplus.app.Notifications;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public int mNotificationId;

    @Override
    public void onNewToken(String token) {
        APP.e.putString("regId", token).commit();
        // APP.device_id is overwritten with every new token.
        APP.device_id = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> mess = remoteMessage.getData();
        // The "message" data field carries a JSON object as a string. Its title, body, sound and
        // click_action keys drive the notification. A message without it reads as an empty object.
        showNotification(mess.get("message"), mess);
    }

    private void showNotification(final String messageBody, Map<String, String> mess) {
        String title = "";
        String message = "";
        String sound = "";
        String cl_action = "";
        try {
            JSONObject mainObject = new JSONObject(messageBody != null ? messageBody : "{}");
            // getString throws when a key is missing, so the first absent key leaves that field
            // and every later one as "". For example, {"title":"T"} gives title "T" and empty
            // message, sound and click_action. Text that is not valid JSON leaves all four fields
            // empty.
            title = mainObject.getString("title");
            message = mainObject.getString("body");
            sound = mainObject.getString("sound");
            cl_action = mainObject.getString("click_action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String description = "my_channel";
        String NOTIFICATION_CHANNEL_ID_sound = "my_channel_reminder_01";
        String description_sound = "my_channel_reminder";

        Intent intent;
        // Only "MAIN_ACTIVITY" opens Main. "DEFAULT_ACTIVITY", any other value and the empty
        // string all open Notifications.
        if (cl_action.contentEquals("DEFAULT_ACTIVITY"))
            intent = new Intent(this, Notifications.class);
        else if (cl_action.contentEquals("MAIN_ACTIVITY"))
            intent = new Intent(this, Main.class);
        else
            intent = new Intent(this, Notifications.class);
        intent.putExtra("call_type", "1");
        // The action is unique each time, so Intent.filterEquals sees a new intent. With request
        // code 0, a fresh PendingIntent is made, and FLAG_UPDATE_CURRENT does not rewrite one an
        // earlier notification still holds.
        intent.setAction("" + System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri;
        // Any value but "default" selects the reminder sound and the reminder channel ID. That
        // includes the "" left when the sound key is missing or parsing failed. An app cannot
        // change a channel's sound once the channel exists, so each sound gets its own channel.
        if (!sound.contentEquals("default")) {
            defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_reminder);
            NOTIFICATION_CHANNEL_ID = NOTIFICATION_CHANNEL_ID_sound;
            description = description_sound;
        } else
            defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_default);

        // The builder's own sound only takes effect below Android 8.0; from then on the channel's
        // sound is used.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        //if on oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;

            /* Create or update. */
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence name = this.getString(R.string.app_name);
            // For an ID that already exists, createNotificationChannel keeps the channel's
            // existing sound and importance.
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, description, importance);
            /* Configure the notification channel. */
            mChannel.setDescription(name.toString());

            // Configure the notification channel.
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(defaultSoundUri, att);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        //Create the notification manager
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Because the ID is always 101, each new notification replaces the one still shown instead
        // of stacking.
        notificationManager.notify(101, notificationBuilder.build());
    }

}
