/*
 * Receives Firebase Cloud Messaging data pushes, keeps the refreshed registration token in
 * preferences, and routes each message by its numeric "flag" field to one of four handlers:
 * chat-room messages, user-to-user activity, family alerts and community emergencies. Each handler
 * parses the "data" string as JSON, returns at once when is_background is true, and then filters
 * by the signed-in user's id, room membership or location. A kept message either goes out as a
 * local "pushNotification" broadcast, so a visible screen can update in place, or as a system
 * notification whose tap opens the matching activity. mUserID is set before dispatch, and PushID
 * persists across calls on this instance.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.People_Activity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getSimpleName();
    /**
     * Replaced on every notification shown, so it only ever holds the helper for the most recent
     * one.
     */
    private NotificationUtils notificationUtils;
    /**
     * Signed-in user's id, refreshed in onMessageReceived before any handler runs; the handlers
     * compare payload ids against it.
     */
    private int mUserID;
    /**
     * push_id of the last user message that moved the unread counter; it lives only as long as
     * this service instance, so the de-duplication holds only within it.
     */
    private String PushID = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN",token);
        // The token is kept through the preference manager so other code can read it later.
        AppController.getInstance().getPrefManager().storeRegIdInPref(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Defaults for a partial parse: the keys are read in order title, is_background, flag,
        // data, and a missing key throws and leaves the rest at these values. If "title" is
        // missing, flag keeps its default and the method returns below; if only "data" is missing,
        // the handler gets its default and its JSON parse fails into its own catch.
        String title = "";
        Boolean is_background = false;
        String flag = "";
        String message ="";
        JSONObject payload;
        try {
            // getData() yields a map of strings, so is_background arrives as text; Boolean.valueOf
            // gives true only for "true" in any case, and anything else becomes false.
            payload = new JSONObject(remoteMessage.getData());
            title = payload.getString("title");
            is_background = Boolean.valueOf(payload.getString("is_background"));
            flag = payload.getString("flag");
            message = payload.getString("data");
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        if((flag == ""))
            return;
        // No stored user means nobody is signed in, so there is no id to match against and every
        // handler would fail.
        if(AppController.getInstance().getPrefManager().getUser()==null){
            //user is not logged in, skipping push notification
            Log.e(TAG, "user is not logged in, skipping push NotificationFragment");
            return;
        }else{
            mUserID = AppController.getInstance().getPrefManager().getUser().getUserID();
        }

        // Only flags 1 to 4 are handled; any other number matches no case and the push is dropped
        // without a log.
        switch(Integer.parseInt(flag)){
            case 1: processChatRoomPush(title,is_background,message); break;
            case 2: processUserMessage(title,is_background,message); break;
            case 3: processFamilyPushNotification(title,is_background,message); break;
            case 4: PushAllUser(title,is_background,message); break;
        }
    }

    //ChatRoom Push Notification
    private void processChatRoomPush(String title,boolean is_background,String message){
        // Builds a Message and its sender from the payload, drops echoes of the user's own
        // messages and rooms the user has no access to, then either broadcasts to an open screen
        // or posts a notification.
        if (is_background) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(message);
            String chatRoomID = payload.getString("ChatRoomID");
            JSONObject POSTDATA = payload.getJSONObject("Message");

            Message msg = new Message();
            msg.setMessage(POSTDATA.getString("Message"));
            msg.setId(POSTDATA.getString("MessageID"));
            msg.setCreatedAt(POSTDATA.getString("CreatedDate"));

            // Image and FileType may be JSON null; both become empty strings so the isEmpty checks
            // further down decide whether there is media.
            String image = POSTDATA.isNull("Image") ? "" : POSTDATA.getString("Image");
            String filetype = POSTDATA.isNull("FileType") ? "" : POSTDATA.getString("FileType");
            msg.setFileType(filetype);

            JSONObject fromobj = payload.getJSONObject("User");
            String fromuserID = fromobj.getString("UserID");

            // UserID is read as a string here, so the signed-in id is turned into a string before
            // comparing; a match means this user sent it and nothing is shown.
            if(fromuserID.equals(String.valueOf(mUserID))) {
                //Skip push Notification
                Log.e(TAG, "Skipping the push message as it belongs to same user");
                return;
            }

            // Same id as mUserID, read again from preferences; it is the recipient used in both
            // member scans below.
            int toUserID = AppController.getInstance().getPrefManager().getUser().getUserID();
            boolean valid_user = false;

            //IS USER PART OF THIS CHATROOM
            JSONArray allusers = payload.getJSONArray("UserAccessToChatRoom");
            // Linear scan of the room's access list; the push is kept only if the recipient's
            // UserID appears in it.
            for (int i = 0; i < allusers.length() ;i++ ){
                JSONObject temp = (JSONObject)allusers.get(i);
                if(temp.getInt("UserID")==toUserID){
                    valid_user = true;
                    break;
                }
            }

            if(!valid_user){
                //Skip push Notification
                Log.e(TAG, "Skipping the push message as this user do not have access to the ChatRoom");
                return;
            }

            Users fromuser = new Users();
            fromuser.setUserID(fromobj.getInt("UserID"));
            fromuser.setFirstName(fromobj.getString("FirstName"));
            fromuser.setLastName(fromobj.getString("LastName"));

            String profileImage = fromobj.isNull("ProfileImage")?"": fromobj.getString("ProfileImage");

            // Profile paths are stored per user, e.g. sender 42 with "a.jpg" gives
            // APP_SERVER_IMAGE_URL + "42/a.jpg".
            if (!profileImage.isEmpty()) {
                String url = String.valueOf(fromuser.getUserID())
                        + "/" + profileImage;
                fromuser.setProfileImage(Config.APP_SERVER_IMAGE_URL + url);
            }

            if (!image.isEmpty()) {
                // FileType "2" is treated as a video stream: for sender 42 and image "abc.mp4",
                // chunks[0] is "abc" and the URL becomes APP_SERVER_VIDEO_URL + "42/abc/abc.m3u8".
                // Other types drop the "300X300" marker, so "pic300X300.jpg" becomes "42/pic.jpg"
                // under the image URL.
                if(filetype.equalsIgnoreCase("2")){
                    //FILEPATH / USERID / GUID / GUID.m3u8
                    String streamingurl = Config.APP_SERVER_VIDEO_URL + fromuser.getUserID() + "/" ;

                    String[] chunks = image.split("\\.");
                    streamingurl += chunks[0] + "/" + chunks[0] + ".m3u8";
                    msg.setImage(streamingurl);
                }else{
                    image = fromuser.getUserID() + "/" + image.replace("300X300.", ".");
                    msg.setImage(Config.APP_SERVER_IMAGE_URL + image);
                }
            }
            msg.setUser(fromuser);

            // Builds the room title from the sender's name plus the first member who is neither
            // sender nor recipient. With five members the sender, the recipient, Bob and two
            // others, this gives the sender's name, then ", Bob + 2", since three names are
            // accounted for.
            String name = fromuser.getName();
            for (int i=0;i< allusers.length() ;i++ ){
                JSONObject temp = (JSONObject)allusers.get(i);
                if(temp.getInt("UserID") != fromuser.getUserID() && temp.getInt("UserID") != toUserID){
                    name += ", " + temp.getString("FirstName");
                    break;
                }
            }
            if(allusers.length() >= 4){
                name +=  " + " + String.valueOf(allusers.length()-3);
            }

            // By default a system notification is posted; a broadcast replaces it only when the
            // app is in the foreground on the ChatRoom, Message or Main screen.
            boolean SpawnNotification = true;
            boolean BroadcastMessage = false;

            // ChatRoom counts only when its open room id matches this message's room, compared
            // both by reference and by equals; Message and Main always qualify.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext()) && (Global.getCurrentActivityName() == "ChatRoom" || Global.getCurrentActivityName() == "Message" || Global.getCurrentActivityName() == "Main" )) {
                //Message and Main views, or the chat room that is open, get the update broadcast
                if(Global.getCurrentActivityName() == "Message" || Global.getCurrentActivityName() == "Main"
                        || chatRoomID == Global.getCurrentOpenChatRoomID() || chatRoomID.equals(Global.getCurrentOpenChatRoomID())){
                    BroadcastMessage = true;
                    SpawnNotification = false;
                }

                if(BroadcastMessage) {
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("type", 1);
                    pushNotification.putExtra("message", msg);
                    pushNotification.putExtra("chat_room_id", chatRoomID);
                    pushNotification.putExtra("to_user_id", fromuser.getUserID());
                    pushNotification.putExtra("name", name);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                }

                // Traced outcomes: in ChatRoom on this room, the broadcast goes out with a sound
                // and no notification; on Message or Main, the broadcast goes out and the else
                // branch still posts a notification; in ChatRoom on another room, there is no
                // broadcast and a notification is posted.
                if(Global.getCurrentActivityName() == "ChatRoom" && BroadcastMessage){
                    NotificationUtils notify = new NotificationUtils();
                    notify.playNotificationSound();
                }else {
                    SpawnNotification = true;
                }
            }


            // Tapping opens ChatRoomActivity with the same room, sender and title extras as the
            // broadcast, plus a PushNotification marker.
            if (SpawnNotification == true) {
                Intent resultIntent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                resultIntent.putExtra("chat_room_id", chatRoomID);
                resultIntent.putExtra("PushNotification",true);
                resultIntent.putExtra("to_user_id", fromuser.getUserID());
                resultIntent.putExtra("name", name);

                // A message with an image or stream URL uses the big-image notification style;
                // text-only messages use the plain one.
                if (TextUtils.isEmpty(msg.getImage())) {
                    showNotificationMessage(getApplicationContext(), title, fromuser.getName() + " : " + msg.getMessage(), msg.getCreatedAt(), resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), title, fromuser.getName() + " : " + msg.getMessage(), msg.getCreatedAt(), resultIntent, msg.getImage());
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }
    }

    //Community Push Notification
    private void PushAllUser(String title,boolean is_background,String message){
        // Handles community pushes; only Message_Type "emergency" does anything, and it updates a
        // counter and broadcasts without posting a system notification.
        if (is_background) {
            return;
        }
        try {
            Users u = AppController.getInstance().getPrefManager().getUser();
            // Profile zone and country are the defaults used for matching when no device location
            // applies.
            String myzipCode = u.getZone();
            String myCountry = u.getCountryCode();

            JSONObject payload = new JSONObject(message);

            String messageType = payload.getString("Message_Type");
            String zipCode = payload.getString("Zip_Code");
            String country = payload.getString("Country");

            if(messageType.equalsIgnoreCase("emergency")) {
                // When the "1" location preference is on and a location is stored, its post code
                // and country replace the profile values, so matching follows the device rather
                // than the profile.
                boolean isAllowed = AppController.getInstance().getPrefManager().getUseLocation("1");
                if (isAllowed) {
                    UserLocation loc = AppController.getInstance().getPrefManager().getLocation();
                    if(loc != null){
                        myzipCode = loc.getPostCode();
                        myCountry = loc.getCountryCode();
                    }
                }

                // Both post code and country must match, ignoring case, e.g. "ab1" and "AB1" with
                // "gb" and "GB" pass; the emergency counter goes up and receivers get a type 4
                // broadcast.
                if (zipCode.equalsIgnoreCase(myzipCode) && country.equalsIgnoreCase(myCountry)) {
                    //show only for similar location
                    AppController.getInstance().getPrefManager().AddNotificationCommunityEmergencyCount();
                    Intent notificationIntent = new Intent("pushNotification");
                    notificationIntent.putExtra("type",4);
                    notificationIntent.putExtra("message_type", messageType);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }
    }


    //Family Push Notification
    private void processFamilyPushNotification(String title,boolean is_background,String message){
        // Family alerts addressed to this user update the family emergency counter for types 1 and
        // 2, then all three types hand the same JSON to processUserMessage, so the payload must
        // also carry push_id, Message, notification_type and User. Other message_type values are
        // ignored.
        if (is_background) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(message);

            int messageType = payload.getInt("message_type");
            int toUserID = payload.getInt("To_User_ID");

            if(toUserID == mUserID){
                switch(messageType){
                    case 1 :    AppController.getInstance().getPrefManager().AddNotificationFamilyEmgCount();
                                processUserMessage(title,is_background,message);
                                break;//emergency
                    case 2 :    AppController.getInstance().getPrefManager().AddNotificationFamilyEmgCount();
                                processUserMessage(title,is_background,message);
                                break;//urgent
                    case 3 : processUserMessage(title,is_background,message); break;//notify
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }
    }

    //User to User push Notification
    private void processUserMessage(String title,boolean is_background,String message) {
        // Builds a Message from a user-to-user or family payload; the sender is taken from "User"
        // and the timestamp is the local receive time from Date.toString, not a server value.
        if (is_background) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(message);

            String pid = payload.getString("push_id");
            int toUserID = payload.getInt("To_User_ID");

            Message msg = new Message();
            msg.setMessage(payload.getString("Message"));
            msg.setCreatedAt(new Date().toString());
            msg.setType(payload.getString("notification_type"));

            JSONObject POSTDATA = payload.getJSONObject("User");
            Users fromuser = new Users();
            fromuser.setUserID(POSTDATA.getInt("UserID"));
            fromuser.setFirstName(POSTDATA.getString("FirstName"));
            fromuser.setLastName(POSTDATA.getString("LastName"));
            msg.setUser(fromuser);

            // Only pushes addressed to the signed-in user continue. Known notification_type values
            // swap the server text for a localized string; unknown ones, "NoThank" among them,
            // keep the payload's Message.
            if (toUserID == mUserID) {
                // Receivers tell ordinary activity from family urgent or emergency alerts by this
                // type: 2 by default, 3 for those two.
                int notiType = 2;
                Resources resources = getResources();
                if(msg.type.equals("FriendRequested")){
                    msg.setMessage(resources.getString(R.string.SendYouAFriendRequested));
                }else if(msg.type.equals("FriendAccepted")){
                    msg.setMessage(resources.getString(R.string.AcceptedYourFriendRequested));
                }else if(msg.type.equals("FamilyRequested")){
                    msg.setMessage(resources.getString(R.string.SendYouAFamilyRequested));
                }else if(msg.type.equals("FamilyAccepted")){
                    msg.setMessage(resources.getString(R.string.AcceptedYourFamilyRequested));
                }else if(msg.type.equals("LoveRequested")){
                    msg.setMessage(resources.getString(R.string.InterestedInYou));
                }else if(msg.type.equals("LoveAccepted")){
                    msg.setMessage(resources.getString(R.string.AcceptedYourInterestRequested));
                }else if(msg.type.equals("Thank")){
                    msg.setMessage(resources.getString(R.string.SaidThanksToYourPost));
                }else if(msg.type.equals("Commented")){
                    msg.setMessage(resources.getString(R.string.CommentedOnAPost));
                }else if(msg.type.equals("Shared")){
                    msg.setMessage(resources.getString(R.string.SharedYourPost));
                }else if(msg.type.equals("Save")){
                    msg.setMessage(resources.getString(R.string.BookmarkYourPost));
                }else if(msg.type.equals("FamilyUrgent")){
                    msg.setMessage(resources.getString(R.string.PostedUrgentMessageToFamily));
                    notiType = 3;
                }else if(msg.type.equals("FamilyEmergency")){
                    msg.setMessage(resources.getString(R.string.PostedEmergencyMessageToFamily));
                    notiType = 3;
                }else if(msg.type.equals("FamilyNotify")){
                    msg.setMessage(resources.getString(R.string.PostedMessageToFamily));
                }else if(msg.type.equals("ViewPosted")){
                    msg.setMessage(resources.getString(R.string.ViewPosted));
                }else if(msg.type.equals("PopularPosted")){
                    msg.setMessage(resources.getString(R.string.PopularPosted));
                }

                // User preferences may mute this type, in which case nothing is counted or shown.
                if (!IsNotificationOn(msg)){
                    return;
                }
                // The counter moves only when push_id differs from the last one.
                if(!PushID.equals(pid)) {
                    //New Push value
                    AppController.getInstance().getPrefManager().AddNotificationCount();
                    // Remembering the id keeps the same push from adding to the counter twice on
                    // this instance.
                    PushID = pid;
                }

                boolean SpawnNotification = false;

                // Only in the foreground on Main does the message go to the screen as a broadcast
                // with a sound; any other screen or a backgrounded app gets a system notification.
                if (NotificationUtils.isAppIsInBackground(getApplicationContext()) ||
                        (Global.getCurrentActivityName() != "Main")) {
                    // app is in background, show the message in notification bar
                    SpawnNotification = true;
                }

                if(!SpawnNotification){
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("type", notiType);
                    pushNotification.putExtra("message", msg);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    NotificationUtils notify = new NotificationUtils();
                    notify.playNotificationSound();
                }else {
                    Intent resultIntent = null;

                    // Friend, family and interest requests open People_Activity so they can be
                    // answered; every other type opens MainActivity.
                    if(msg.type.equals("FriendRequested") || msg.type.equals("FamilyRequested") || msg.type.equals("LoveRequested")){
                        resultIntent = new Intent(getApplicationContext(), People_Activity.class);
                        resultIntent.putExtra("PushNotification",true);
                    }else {
                        resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                        resultIntent.putExtra("PushNotification", true);
                    }
                    String comment = fromuser.getFirstName()+" " + fromuser.getLastName() +" : "+msg.getMessage();
                    // "NoThank" pushes hide the sender and show the localized anonymous label in
                    // place of the name.
                    if(msg.getType().equals("NoThank")){
                        String anonymous = resources.getString(R.string.anonymous);
                        comment = anonymous +" : "+msg.getMessage();
                    }

                    showNotificationMessage(getApplicationContext(), title, comment, msg.getCreatedAt(), resultIntent);
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK together with CLEAR_TASK makes the opened activity the root of a fresh task,
        // discarding any back stack already there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        // Same flags as the text-only path, so both notification styles open the app the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

    // Checks the user's notification settings for the message type
    private boolean IsNotificationOn(Message msg) {
        // Each social type is gated by its own preference, while family and view/popular types
        // always pass; any type not listed returns false, so a "Save" push, for example, is
        // dropped.
        if (msg.getType().equalsIgnoreCase("thank") && AppController.getInstance().getPrefManager().getNotificationThanks()) {
            return true;
        } else if (msg.getType().equalsIgnoreCase("nothank") && AppController.getInstance().getPrefManager().getNotificationNoThanks()) {
            return true;
        } else if (msg.getType().equalsIgnoreCase("commented") && AppController.getInstance().getPrefManager().getNotificationComments()) {
            return true;
        } else if (msg.getType().equalsIgnoreCase("shared") && AppController.getInstance().getPrefManager().getNotificationShares()) {
            return true;
        } else if ((msg.getType().equalsIgnoreCase("friendrequested") || msg.getType().equalsIgnoreCase("friendaccepted")) && AppController.getInstance().getPrefManager().getNotificationFriendRequests()) {
            return true;
        } else if ((msg.getType().equalsIgnoreCase("familyrequested") || msg.getType().equalsIgnoreCase("familyaccepted")) && AppController.getInstance().getPrefManager().getNotificationFamilyRequests()) {
            return true;
        } else if ((msg.getType().equalsIgnoreCase("loverequested") || msg.getType().equalsIgnoreCase("loveaccepted")) && AppController.getInstance().getPrefManager().getNotificationInterestRequests()) {
            return true;
        } else if (msg.getType().equalsIgnoreCase("familynotify") ||
                msg.getType().equalsIgnoreCase("familyemergency") || msg.getType().equalsIgnoreCase("familyurgent")||
                msg.getType().equalsIgnoreCase("viewposted") || msg.getType().equalsIgnoreCase("popularposted")) {
            return true;
        }else {
            return false;
        }
    }
}
