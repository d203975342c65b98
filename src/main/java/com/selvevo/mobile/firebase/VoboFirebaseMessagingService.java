/*
 * Receives Firebase Cloud Messaging pushes, bumps per-type counters kept in PrefManager, reports
 * them to listeners on MainActivity's UI thread, posts a system notification and vibrates the
 * device, and uploads refreshed device tokens. onMessageReceived first takes a fresh ID from the
 * shared atomic counter and stores it in the notifId field. It then branches on whether
 * AppController reports an activity visible and on the notificationType data key. Last it calls
 * sendNotification, which reads that field and the hasRedirectedToDailyAward flag set earlier, so
 * both must be written before that call. onNewToken saves the token, sends it to the server off
 * the main thread and subscribes to two topics.
 */
package com.selvevo.mobile.firebase;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.selvevo.mobile.AdMessageActivity;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.AwardActivity;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.interfaces.ContentProviderMessageListener;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Its two instance fields carry state for the current message from onMessageReceived into
 * sendNotification; the static listener is shared with whatever registers it.
 */
public class VoboFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "VoboFbMsgService";
    /**
     * A single channel ID serves every notification; from Android O on, sendNotification creates
     * or updates a channel with this ID on each call.
     */
    private static final String CHANNEL_ID = "vobo_channel_vobour";

    /**
     * Static, so a screen can register without a reference to the service; every call on it below
     * first checks for null and runs inside a UI-thread runnable, so it may be set or cleared
     * between posting and running.
     */
    public static ContentProviderMessageListener contentProviderMessageListener;
    /**
     * Set once per incoming message. The UI-thread runnables posted below read a local copy taken
     * when the message arrives. The same value becomes the notification ID and the notification_id extra.
     */
    private int notifId = -1;

    /**
     * Set true only by the visible DailyAward branch after it has launched AwardActivity, and
     * false by the background DailyAward branch; other types leave it as the previous message left
     * it. sendNotification reads it so the award screen is not started twice for one message.
     */
    private boolean hasRedirectedToDailyAward = false;

    /**
     * Hands out notification IDs for all messages in the process; incrementAndGet keeps IDs
     * distinct even when messages arrive on different threads.
     */
    static class NotificationID {
        /**
         * Starts at 2, so the first ID handed out is 3, then 4, 5 and so on; it restarts whenever
         * the process does.
         */
        private final static AtomicInteger notifIdCounter = new AtomicInteger(2);

        public static int getID() {
            return notifIdCounter.incrementAndGet();
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        final int notifId = NotificationID.getID();
        // sendNotification takes no ID parameter and reads this field, so it has to be assigned
        // before that call at the end of this method.
        this.notifId = notifId;
        // getData holds the string key/value payload; a key that is absent gives null.
        String notificationType = remoteMessage.getData().get("notificationType");

        // A switch on a null String throws NullPointerException, so a missing type becomes the
        // empty string, which reaches default in the visible branch and matches no case in the
        // background branch.
        if(notificationType == null)
            notificationType = "";

        Log.d(TAG, "Message Type: " + notificationType);

        // One-element array so the anonymous ChatMessage callbacks can capture it as an
        // effectively final variable while the Regular and default branches still replace the
        // element.
        final PrefManager[] prefManager = {new PrefManager(AppController.getInstance())};

        // In the visible branch DailyAward and Ad open their screens at once; the background
        // branch only updates counters and listeners and leaves opening to the notification tap.
        if(AppController.isActivityVisible()){
            switch (notificationType){
                case "ChatMessage":
                    // The chat count comes from the server rather than from a local counter;
                    // nothing is saved or reported if MainActivity has no instance when onSuccess
                    // runs.
                    APIConnections.getUnreadMessageCounter(MainActivity.getInstance(), new APIConnections.getUnreadMessageCounterCallback() {
                        @Override
                        public void onSuccess(int cntr) {
                            if(MainActivity.getInstance() != null){
                                // The server value overwrites the stored chat count instead of
                                // incrementing it.
                                prefManager[0].save("com.selvevo.SAVED_CHAT_MSG_CNTR", cntr);


                                final int finalCntr = cntr;

                                MainActivity.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Chat-specific hook on MainActivity, called before the
                                        // two general listeners and only in this visible chat
                                        // path.
                                        if(MainActivity.imNotificationRecievedCallback != null){
                                            MainActivity.imNotificationRecievedCallback.onImNotificationRecieved();
                                        }

                                        String messageId = null;

                                        if(remoteMessage.getData().containsKey("messageId"))
                                            messageId = remoteMessage.getData().get("messageId");

                                        // Of the three flags, the first is set only for Vocast,
                                        // the second only for Vidcast and the last only for
                                        // ChatMessage, which is why it is true here.
                                        if(contentProviderMessageListener != null)
                                            contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr, messageId, null, notifId, true);

                                        if(MainActivity.contentProviderMessageListener != null)
                                            MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr, messageId, null, notifId, true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            Log.e(TAG, errorMsg);
                        }
                    });
                    break;
                // Reached by Regular, by the empty type and by any unknown type while visible; it
                // increments the general message counter, the same key sendNotification reads for
                // the badge number.
                default:
                    prefManager[0] = new PrefManager(AppController.getInstance());
                    int cntr = prefManager[0].getInt("com.selvevo.SAVED_MSG_COUNTER");
                    //increase counter
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_MSG_COUNTER", cntr);

                    // Copied to a final local so the runnable can capture it; for example a stored
                    // 4 becomes 5, is saved, and 5 is passed on.
                    final int finalCntr1 = cntr;

                    // inform the content provider that a message has been received
                    if(MainActivity.getInstance() != null){

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Unlike the chat path, messageId is looked up only when a
                                // listener is present, and stays null when the payload has no
                                // messageId key.
                                if(contentProviderMessageListener != null){

                                    String messageId = null;

                                    if(remoteMessage.getData().containsKey("messageId"))
                                        messageId = remoteMessage.getData().get("messageId");

                                    contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr1, messageId, null, notifId, false);
                                }

                                if(MainActivity.contentProviderMessageListener != null){

                                    String messageId = null;

                                    if(remoteMessage.getData().containsKey("messageId"))
                                        messageId = remoteMessage.getData().get("messageId");

                                    MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr1, messageId, null, notifId, false);
                                }
                            }
                        });
                    }

                    break;
                // Counts vocasts under their own key and reports the message ID and url with the
                // first flag set; either value is null when the payload omits it.
                case "Vocast":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_VOCAST_COUNTER");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_VOCAST_COUNTER", cntr);

                    final int finalCntr = cntr;

                    // inform the content provider that a message has been received
                    if(AppController.isActivityVisible() && MainActivity.getInstance() != null){

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // get already returns null for a missing key, so no containsKey
                                // check is needed for these two values.
                                String messageId = remoteMessage.getData().get("messageId");
                                String dataUrl = remoteMessage.getData().get("url");

                                if(contentProviderMessageListener != null){
                                    contentProviderMessageListener.onContentProviderMessageReceived(true, false, finalCntr, messageId, dataUrl, notifId, false);
                                }

                                if(MainActivity.contentProviderMessageListener != null){
                                    MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(true, false, finalCntr, messageId, dataUrl, notifId, false);
                                }
                            }
                        });
                    }

                    break;
                // Same flow as Vocast but with its own counter key and the second flag set instead
                // of the first.
                case "Vidcast":
                    cntr = prefManager[0].getInt("com.selvevo.save_video_counter");
                    cntr++;

                    prefManager[0].save("com.selvevo.save_video_counter", cntr);

                    final int finalCntr2 = cntr;

                    // inform the content provider that a message has been received
                    if(AppController.isActivityVisible() && MainActivity.getInstance() != null){
                        MainActivity.getInstance().runOnUiThread(() -> {

                            String messageId = remoteMessage.getData().get("messageId");
                            String dataUrl = remoteMessage.getData().get("url");

                            if(contentProviderMessageListener != null){
                                contentProviderMessageListener.onContentProviderMessageReceived(false, true, finalCntr2, messageId, dataUrl, notifId, false);
                            }

                            if(MainActivity.contentProviderMessageListener != null){
                                MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(false, true, finalCntr2, messageId, dataUrl, notifId, false);
                            }
                        });
                    }

                    break;
                // Opens AwardActivity immediately and records that it did, so sendNotification
                // does not start it a second time.
                case "DailyAward":
                    hasRedirectedToDailyAward = true;

                    Intent dailyAwardIntent = new Intent(AppController.getInstance(), AwardActivity.class);
                    dailyAwardIntent.putExtra("com.selvevo.mobile.DATA_URL", remoteMessage.getData().get("url"));
                    String phone = remoteMessage.getData().get("phone");

                    // The extra is filled before the null check below, so AwardActivity receives
                    // null when the payload has no phone key.
                    dailyAwardIntent.putExtra("com.selvevo.mobile.REWARD_PHONE_NO", phone);
                    // Starting an activity from a service context, which is not an activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    dailyAwardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(dailyAwardIntent);

                    if(phone == null){
                        phone = "";
                    }
                    System.out.println("PHONE:"+ phone);
                    // Only a non-empty number reaches call; a missing phone key has become "" just
                    // above and is skipped.
                    if(!phone.equals("")){
                        call(this, phone);
                    }

                    break;
                // Opens AdMessageActivity straight away with the url; no counter is kept for ads.
                case "Ad":
                    Intent intent = new Intent(AppController.getInstance(), AdMessageActivity.class);
                    intent.putExtra("com.selvevo.mobile.DATA_URL", remoteMessage.getData().get("url"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                    break;
                // Discount and AwardNotification each increment their own counter, but both then
                // refresh MainActivity through updateDiscountCounter.
                case "Discount":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_DISCOUNTS");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_DISCOUNTS", cntr);

                    if (MainActivity.getInstance() != null) {

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().updateDiscountCounter();
                            }
                        });
                    }
                    break;
                case "AwardNotification":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_AWARDS");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_AWARDS", cntr);

                    if (MainActivity.getInstance() != null) {

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().updateDiscountCounter();
                            }
                        });
                    }
                    break;
            }
        } else {
            // This switch has no default and no Ad case, so the empty type, Ad and unknown types
            // change nothing here; the notification is still built below.
            switch (notificationType){
                case "ChatMessage":
                    // Same server-count flow as the visible chat case, minus the
                    // imNotificationRecievedCallback call.
                    APIConnections.getUnreadMessageCounter(MainActivity.getInstance(), new APIConnections.getUnreadMessageCounterCallback() {
                        @Override
                        public void onSuccess(int cntr) {
                            if(MainActivity.getInstance() != null){
                                prefManager[0].save("com.selvevo.SAVED_CHAT_MSG_CNTR", cntr);


                                final int finalCntr = cntr;

                                MainActivity.getInstance().runOnUiThread(() -> {
                                    String messageId = null;

                                    if(remoteMessage.getData().containsKey("messageId"))
                                        messageId = remoteMessage.getData().get("messageId");

                                    if(contentProviderMessageListener != null)
                                        contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr, messageId, null, notifId, true);

                                    if(MainActivity.contentProviderMessageListener != null)
                                        MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr, messageId, null, notifId, true);
                                });
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            Log.e(TAG, errorMsg);
                        }
                    });
                    break;
                // Regular messages in the background update MainActivity's message counter
                // directly and notify only this class's listener, with no message ID, not
                // MainActivity.contentProviderMessageListener.
                case "Regular":
                    prefManager[0] = new PrefManager(AppController.getInstance());
                    int cntr = prefManager[0].getInt("com.selvevo.SAVED_MSG_COUNTER");
                    //increase counter
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_MSG_COUNTER", cntr);

                    final int finalCntr1 = cntr;
                    if(MainActivity.getInstance() != null){
                        //update counter on mainactivity
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().updateMessageCounter(finalCntr1, null, -1);

                                // inform the content provider that a message has been received
                                if(contentProviderMessageListener != null){
                                    contentProviderMessageListener.onContentProviderMessageReceived(false, false, finalCntr1, null, null, notifId, false);
                                }
                            }
                        });
                    }
                    break;
                // Unlike the visible branch, only a MainActivity instance is required here before
                // the listeners are told.
                case "Vocast":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_VOCAST_COUNTER");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_VOCAST_COUNTER", cntr);

                    final int finalCntr = cntr;

                    // inform the content provider that a message has been received
                    if(MainActivity.getInstance() != null){

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String messageId = remoteMessage.getData().get("messageId");
                                String dataUrl = remoteMessage.getData().get("url");

                                if(contentProviderMessageListener != null){
                                    contentProviderMessageListener.onContentProviderMessageReceived(true, false, finalCntr, messageId, dataUrl, notifId, false);
                                }

                                if(MainActivity.contentProviderMessageListener != null){
                                    MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(true, false, finalCntr, messageId, dataUrl, notifId, false);
                                }
                            }
                        });
                    }
                    break;
                // Nothing is opened here; clearing the flag lets sendNotification start
                // AwardActivity if an activity has become visible by then, otherwise the screen
                // opens from the notification. The phone number is only normalised and printed,
                // and call is not made.
                case "DailyAward":
                    hasRedirectedToDailyAward = false;
                    String phone = remoteMessage.getData().get("phone");
                    if(phone == null){
                        phone = "";
                    }
                    System.out.println("PHONE:"+ phone);
                    break;
                case "Discount":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_DISCOUNTS");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_DISCOUNTS", cntr);

                    if (MainActivity.getInstance() != null) {

                        //update counter on mainactivity
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().updateDiscountCounter();
                            }
                        });
                    }
                    break;
                case "AwardNotification":
                    cntr = prefManager[0].getInt("com.selvevo.SAVED_AWARDS");
                    cntr++;

                    prefManager[0].save("com.selvevo.SAVED_AWARDS", cntr);

                    if (MainActivity.getInstance() != null) {

                        //update counter on mainactivity
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().updateDiscountCounter();
                            }
                        });
                    }
                    break;
                // Background counterpart of the visible Vidcast case, guarded only by a
                // MainActivity instance.
                case "Vidcast":
                    cntr = prefManager[0].getInt("com.selvevo.save_video_counter");
                    cntr++;

                    prefManager[0].save("com.selvevo.save_video_counter", cntr);

                    final int finalCntr2 = cntr;

                    // inform the content provider that a message has been received
                    if(MainActivity.getInstance() != null){

                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String messageId = remoteMessage.getData().get("messageId");
                                String dataUrl = remoteMessage.getData().get("url");

                                if(contentProviderMessageListener != null){
                                    contentProviderMessageListener.onContentProviderMessageReceived(false, true, finalCntr2, messageId, dataUrl, notifId, false);
                                }

                                if(MainActivity.contentProviderMessageListener != null){
                                    MainActivity.contentProviderMessageListener.onContentProviderMessageReceived(false, true, finalCntr2, messageId, dataUrl, notifId, false);
                                }
                            }
                        });
                    }
                    break;
            }
        }
        System.out.println("sending notification");

        // Every message, whatever its type or branch, reaches this call; sendNotification posts
        // only when messageTitle is non-empty, and the vibration below happens even when nothing
        // is posted.
        sendNotification(remoteMessage);

        //vibrate device
        Commons.vibrateDevice(this);
    }



    /**
     * Opens the dialer with the number filled in; ACTION_DIAL lets the user place the call rather
     * than placing it. When BasicUtils.checkIfMarshmallowOrLater returns true, this happens only
     * if CALL_PHONE is granted, and otherwise nothing happens; on the other path the dialer always
     * opens.
     */
    void call(Context context, String number){
        if(BasicUtils.checkIfMarshmallowOrLater()) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Log.d("aa", remoteMessage.getData().toString());
        String notifType = (String) remoteMessage.getData().get("notificationType");
        // As in onMessageReceived, a missing type becomes the empty string and reaches the default
        // label.
        if (notifType == null)
            notifType = "";
        // Without a non-empty messageTitle nothing is built or posted, although the caller has
        // already updated counters and listeners for this message.
        String msgTitle = (String) remoteMessage.getData().get("messageTitle");

        String notificationImage;

        // Only the presence of the image key chooses the Glide path below; a present key with an
        // empty value still goes to Glide.
        if (remoteMessage.getData().containsKey("image")) {
            notificationImage = remoteMessage.getData().get("image");
        } else {
            notificationImage = null;
        }

        if (msgTitle != null && !msgTitle.isEmpty()) {
            Log.d(TAG, "============================");
            Log.d(TAG, "notifType: "+notifType);
            Log.d(TAG, "msgTitle: "+msgTitle);
            Log.d(TAG, "notificationImage: "+notificationImage);

            Intent intent = null;

            // Chooses the screen a tap opens and the extras it carries; Regular and Message
            // Sequence share one target.
            switch (notifType) {
                case "Regular":
                case "Message Sequence":
                    System.out.println("BUNDLE MESSAGE ID: " + remoteMessage.getData().get("messageId"));

                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_MESSAGE", true);
                    intent.putExtra("com.selvevo.mobile.MESSAGE_ID", remoteMessage.getData().get("messageId"));
                    break;
                case "Vocast":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_VOCAST", true);
                    intent.putExtra("com.selvevo.mobile.DATA_URL", remoteMessage.getData().get("url"));
                    intent.putExtra("com.selvevo.mobile.MESSAGE_ID", remoteMessage.getData().get("messageId"));
                    intent.putExtra("FROM_NOTIFICATION", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case "Ad":
                    intent = new Intent(this, AdMessageActivity.class);
                    intent.putExtra("com.selvevo.mobile.DATA_URL", remoteMessage.getData().get("url"));

                    //only execute if activity is not visible
                    if(!AppController.isActivityAdVisible()){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    break;
                case "DailyAward":
                    intent = new Intent(this, AwardActivity.class);
                    intent.putExtra("com.selvevo.mobile.DATA_URL", remoteMessage.getData().get("url"));
                    intent.putExtra("com.selvevo.mobile.REWARD_PHONE_NO", remoteMessage.getData().get("phone"));

                    // Besides building the tap intent, this starts AwardActivity right away, but
                    // only when an activity is visible and the visible DailyAward branch has not
                    // already opened it for this message.
                    if(AppController.isActivityVisible()){
                        if(!hasRedirectedToDailyAward){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(intent);
                        }
                    }
                    break;
                // The messageId key doubles as the discount ID and body as its description.
                case "Discount":
                    System.out.println("BUNDLE DISCOUNT ID: " + remoteMessage.getData().get("messageId"));
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_DISCOUNT", true);
                    intent.putExtra("com.selvevo.mobile.DISCOUNT_ID", remoteMessage.getData().get("messageId"));
                    intent.putExtra("com.selvevo.mobile.DISCOUNT_DESC", remoteMessage.getData().get("body"));
                    intent.putExtra("url", remoteMessage.getData().get("url"));
                    break;
                // Award taps open MainActivity with both award flags set and the messageId as the
                // award ID.
                case "AwardNotification":
                    System.out.println("BUNDLE AWARDNOTIF ID: " + remoteMessage.getData().get("messageId"));
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_AWARD", true);
                    intent.putExtra("com.selvevo.mobile.AWARD_FROM_NOTIFICATION", true);

                    intent.putExtra("com.selvevo.mobile.AWARD_ID", remoteMessage.getData().get("messageId"));
                    intent.putExtra("url", remoteMessage.getData().get("url"));
                    break;
                case "Vidcast":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_VIDEO", true);
                    intent.putExtra("com.selvevo.mobile.VIDEO_DATA_URL", remoteMessage.getData().get("url"));
                    intent.putExtra("com.selvevo.mobile.MESSAGE_ID", remoteMessage.getData().get("messageId"));
                    intent.putExtra("FROM_NOTIFICATION", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                // Chat taps carry the other party as Gson JSON: a GroupItem for group messages or
                // a MemberListItem for one-to-one chats.
                case "ChatMessage":
                    System.out.println("chat MESSAGE ID: " + "");
                    Gson gson = new Gson();

                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", true);

                    // Each break on a missing key leaves the switch with the intent already
                    // created but without the chat data extras, so the notification is still
                    // posted and opens MainActivity with only the open-chat flag.
                    if(remoteMessage.getData().containsKey("isGroupMessage")){

                        // parseBoolean is true only for "true" in any letter case; any other
                        // value, for example "1", takes the one-to-one path.
                        if(Boolean.parseBoolean(remoteMessage.getData().get("isGroupMessage"))){
                            //group message data

                            String groupID;
                            String groupName;
                            String groupDescription;
                            String groupCPID;

                            if(remoteMessage.getData().containsKey("groupID")){
                                groupID = remoteMessage.getData().get("groupID");
                            } else {
                                Log.d("FIREBASE", "INVALID MESSAGE");
                                break;
                            }

                            if(remoteMessage.getData().containsKey("groupName")){
                                groupName = remoteMessage.getData().get("groupName");
                            } else {
                                Log.d("FIREBASE", "INVALID MESSAGE");
                                break;
                            }

                            if(remoteMessage.getData().containsKey("groupDescription")){
                                groupDescription = remoteMessage.getData().get("groupDescription");
                            } else {
                                Log.d("FIREBASE", "INVALID MESSAGE");
                                break;
                            }

                            if(remoteMessage.getData().containsKey("groupCPID")){
                                groupCPID = remoteMessage.getData().get("groupCPID");
                            } else {
                                Log.d("FIREBASE", "INVALID MESSAGE");
                                break;
                            }

                            GroupItem groupItemChat = new GroupItem(groupID, groupName, groupDescription, groupCPID);

                            String dataGroup = gson.toJson(groupItemChat);

                            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", true);
                            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA", dataGroup);


                        } else {
                            System.out.println("messageData " + remoteMessage.getData());
                            //single data
                            String userID;
                            String userRole;
                            String fullName;

                            if(remoteMessage.getData().containsKey("userUserID")){
                                userID = remoteMessage.getData().get("userUserID");
                            } else {
                                Log.d("FIREBASE", "INVALID userID");
                                break;
                            }

                            if(remoteMessage.getData().containsKey("userRole")){
                                userRole = remoteMessage.getData().get("userRole");
                            } else {
                                Log.d("FIREBASE", "INVALID userRole");
                                break;
                            }

                            if(remoteMessage.getData().containsKey("userFullName")){
                                fullName = remoteMessage.getData().get("userFullName");
                            } else {
                                Log.d("FIREBASE", "INVALID userFullName");
                                break;
                            }

                            // A role sent as the literal text "null" is stored as an empty string.
                            if(Objects.equals(userRole, "null")){
                                userRole = "";
                            }

                            // Only role, full name and user ID come from the payload; the
                            // remaining constructor arguments are fixed values.
                            MemberListItem memberListItemChat = new MemberListItem(userRole, fullName, userID, "", "", "", false);
                            String dataChat = gson.toJson(memberListItemChat);

                            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", false);
                            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA", dataChat);
                        }

                    } else {
                        Log.d("FIREBASE", "INVALID MESSAGE");
                        break;

                    }

                    break;
                // Unknown and empty types open the message screen without a message ID.
                default:
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.selvevo.mobile.OPEN_MESSAGE", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
            }

            if(intent!=null) intent.putExtra("notification_id", notifId);

            // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
            // negative. A different request code per notification stops PendingIntent from
            // matching an earlier one for the same target and handing back its old extras.
            int requestID = (int) System.currentTimeMillis();
            PendingIntent pendingIntent;
            // From Android 12 a mutability flag is mandatory; this path passes FLAG_MUTABLE alone,
            // while older versions get a one-shot immutable intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                        PendingIntent.FLAG_MUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            // Launcher icon decoded in advance; it is used as the large icon only when the payload
            // has no image key.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_launcher);
            String msgBody = (String) remoteMessage.getData().get("body");

            if(msgBody != null) {
                // The lazy pattern removes each tag on its own, so "<b>Hi</b> you" becomes "Hi
                // you"; a greedy pattern would drop everything from the first < to the last >.
                msgBody = msgBody.replaceAll("<.*?>","");
            }

            Log.d("NOTIF_DEBUG", String.valueOf(msgBody));
            Log.d("NOTIF_DEBUG", String.valueOf(R.mipmap.ic_launcher));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

            // Both channels use CHANNEL_ID, so the second creation updates the first. Android
            // applies the name but keeps the other settings from when
            // the channel was first created on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "VoboFbMsgService", importance);
                notificationChannel.enableVibration(true);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(notificationChannel);

                String id = CHANNEL_ID;// The id of the channel.
                CharSequence name = "VoboFbMsgService";// The user-visible name of the channel.
                importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                // Configure the notification channel.
                mChannel.setShowBadge(true);

                NotificationManager mNotificationManagerChannel = notificationManager;
                mNotificationManagerChannel.createNotificationChannel(mChannel);

                builder.setChannelId(mChannel.getId());
            }


            // set badge
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
            // Badge count is the stored general message counter plus one, for example 5 stored
            // gives 6; the counter itself is not changed here, and the chat, vocast and other
            // counters are not included.
            builder.setNumber(new PrefManager(AppController.getInstance()).getInt("com.selvevo.SAVED_MSG_COUNTER") + 1);

            // setAutoCancel removes the notification once the user taps it.
            builder.setContentTitle(msgTitle)
                    .setContentText(msgBody)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.primary_dark));


            Log.d(TAG, "Notification Image: "+notificationImage);

            if(notificationImage != null)    {
                Log.d("NOTIF_DEBUG", "using image bitmap");

                // submit().get() blocks until the image is downloaded and decoded;
                // FirebaseMessagingService calls onMessageReceived off the main thread, so the
                // wait happens there. skipMemoryCache keeps the bitmap out of Glide's memory
                // cache.
                FutureTarget<Bitmap> futureTarget = Glide.with(this).asBitmap().skipMemoryCache(true).load(notificationImage).submit();
                try {
                    Bitmap resourceBitmap = futureTarget.get();

                    builder.setLargeIcon(resourceBitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resourceBitmap));

                    Log.d(TAG, "sendNotification: Success Converting URL to Bitmap!");

                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    Log.d(TAG,"Converting url to bitmap error: " + e.getMessage());
                }
            } else {
                Log.d("NOTIF_DEBUG", "using default bitmap");
                // BigTextStyle lets the tag-stripped body expand past a single line when the
                // notification is opened.
                builder.setLargeIcon(icon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody));
            }
            // Android refuses to show a notification that has no valid small icon, so this must be
            // set before notify.
            builder.setSmallIcon(R.drawable.ic_launcher_trans);
            Log.d("NOTIF_DEBUG", String.valueOf(R.drawable.ic_launcher_trans));

            builder.setContentIntent(pendingIntent);
            // IDs only grow within a process, so each message adds a new notification instead of
            // replacing an earlier one.
            notificationManager.notify(notifId, builder.build());
        }

    }

    /**
     * The new token is saved under DEVICE_TOKEN first, so it is kept even when
     * sendRegistrationToServer skips the upload for lack of a user ID.
     */
    @Override
    public void onNewToken(String s){
        super.onNewToken(s);
        Log.d(TAG, "Refreshed new token");

        AppController.getInstance().getPrefManager().save("DEVICE_TOKEN", s);

        sendRegistrationToServer(s, "");

        // These topic subscriptions are requested again each time a new token arrives.
        FirebaseMessaging.getInstance().subscribeToTopic("vobo-android");
        FirebaseMessaging.getInstance().subscribeToTopic("admin-android");
    }

    /**
     * Uploads the token only when a non-empty user ID is stored; channel is used only for logging.
     * The network call runs in doInBackground, off the main thread.
     */
    private void sendRegistrationToServer(String token, String channel){
        String userID = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        if(userID != null)
            if (!userID.isEmpty()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {

                        Log.d("fb_token", "MainActivity | User ID " + userID);
                        Log.d("fb_token", "device token updated");
                        Log.d("fb_token", "device channel: " + channel);

                        // updateDeviceToken returns its result directly, which is why it runs
                        // inside the AsyncTask; a successful update records true under
                        // CHANNEL_ID_PREF and a failed one records false.
                        boolean success = APIConnections.updateDeviceToken(userID, token);
                        if (success) {
                            if (!userID.equals("") && !userID.equals(null)) {
                                AppController.getInstance().getPrefManager().save("com.selvevo.CHANNEL_ID_PREF", true);
                            } else {
                                AppController.getInstance().getPrefManager().save("com.selvevo.CHANNEL_ID_PREF", false);
                            }
                        } else {
                            AppController.getInstance().getPrefManager().save("com.selvevo.CHANNEL_ID_PREF", false);
                        }

                        return null;
                    }
                }.execute();
            }
    }
}
