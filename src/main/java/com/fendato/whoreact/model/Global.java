/*
 * Keeps app-wide constants and mutable process-wide state in static fields. The constants are
 * category and relationship names as strings, numbered types as ints and file extension strings.
 * The holders keep a bitmap, the open chat room ID, the current activity name, the device ID, the
 * user's clans, the message user list, the app version and an edit-profile flag. Nothing here is
 * final, so any class can reassign these values and each read sees the last write; all of them are
 * lost when the process ends.
 */
package com.fendato.whoreact.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Global {
    /**
     * Five named values with no fields or methods; their declaration order gives ordinals 0 to 4.
     */
    public enum FeedrReactTextView {
        SHARE, THANK, NOTHANK, COMMENT, NOPE
    }

    public static String Political = "Political";
    public static String Outdoor = "Outdoor";
    public static String Business = "Business";
    public static String Sports = "Sports";
    public static String Travel = "Travel";
    public static String Pet = "Pet";
    public static String Emergency = "Emergency";
    public static String SalesGarageSales = "Sales and Garage Sales";
    public static String CultureReligion = "Culture and Religion";
    public static String InARelationship = "In a relationship";
    public static String Single = "Single";
    public static String Married = "Married";
    public static String FreeItems = "Free Items";

    public static String General = "General";
    public static String Traffic = "Traffic";
    public static String Announcement = "Announcement";
    public static String Weather = "Weather";
    public static String CrimeSafety = "Crime and Safety";
    public static String News = "News";
    public static String SchoolEducation = "School and Education";
    public static String Help = "Help";
    public static String Entertainment = "Entertainment";
    public static String FoodsRecipes = "Foods and Recipes";
    public static String Events = "Events";

    public static String Sale="Sale";
    public static String Volunteer = "Volunteer";

    /**
     * Community through Everyone run from 1 to 6; Journal shares the value 5 with Notifications,
     * so comparing a value against both cannot tell them apart.
     */
    public static int Community = 1;
    public static int Friend = 2;
    public static int Family = 3;
    public static int Ethnicity = 4;
    public static int Journal = 5;
    public static int Everyone = 6;
    public static int Hmong = 1738;

    public static int Notifications = 5;

    public static boolean IsAudioOn = false;
    private static ArrayList<Clan> UserClans;
    private static Bitmap bitmap;
    private static String mCurrentOpenChatRoomID;
    /**
     * Starts as an empty string, so getDeviceId returns "" rather than null until setDeviceID has
     * run.
     */
    private static String mDeviceID = "";

    /**
     * intGreen, intYellow and intOrange step down as 70, 50 and 30; they are public and not final,
     * so they can be changed at run time.
     */
    public static int intGreen = 70;
    public static int intYellow = 50;
    public static int intOrange = 30;
    private static String currentActivityName;
    public static String png="png";
    public static String jpg="jpg";
    public static String mp4="mp4";
    public static String gif="gif";
    public static String gp3="3gp";
    public static String mp3="mp3";
    public static String m4a="m4a";
    public static String m3u8="m3u8";
    private static String mAppVersion;
    private static boolean mEditProfile;

    //FriendFamilySindOption;
    public static ArrayList<FamilyGroups> staticFriendFamilyOption = new ArrayList<>();

    public static Bitmap GetBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        Global.bitmap = bitmap;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static void setCurrentActivityName(String currentActivityName) {
        Global.currentActivityName = currentActivityName;
    }

    public static void setCurrentOpenChatRoomID(String ChatRoomID) {
        mCurrentOpenChatRoomID = ChatRoomID;
    }

    public static String getCurrentOpenChatRoomID() {
        return mCurrentOpenChatRoomID;
    }

    public static String getDeviceId() {
        return mDeviceID;
    }

    /**
     * Reads the telephony device ID when READ_PHONE_STATE is granted and the ANDROID_ID secure
     * setting otherwise; any exception, including one thrown by getDeviceId, leaves the ID as an
     * empty string. It must run before getDeviceId returns anything but the initial empty value.
     */
    public static void setDeviceID(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mDeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                mDeviceID = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            mDeviceID = "";
        }
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every later
     * caller.
     */
    public static ArrayList<Clan> getUserClans() {
        return UserClans;
    }

    public static void setUserClans(ArrayList<Clan> userClans) {
        UserClans = userClans;
    }


    public static List<Users> MessageUsers;

    public static String getAppVersion() {
        return mAppVersion;
    }

    public static void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public static void setEditProfile(boolean editProfile) {
        mEditProfile = editProfile;
    }
    public static boolean getEditProfile() {
        return mEditProfile;
    }


}
