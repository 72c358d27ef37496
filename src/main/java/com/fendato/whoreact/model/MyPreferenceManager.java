/*
 * Keeps the signed-in user, their settings and notification state in one private SharedPreferences
 * file, with a typed getter and setter for each value. The stored user is the hub: nearly every
 * other method first calls getUser() and appends that user's ID to its base key, so each account
 * on the device gets its own copy of filters, toggles and counters. When no user is stored the
 * suffix is empty, so those values fall back to one shared key. Each setter writes through the
 * single editor made in the constructor and commits at once, so a following read sees the new
 * value.
 */
package com.fendato.whoreact.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class MyPreferenceManager {

    private String TAG = MyPreferenceManager.class.getSimpleName();

    private static final String KEY_regId = "regId";
    private static final String KEY_AppVersion = "appVersion";
    private String mCurrentActivity;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    int PRIVATE_MODE = 0;
    /**
     * Every key below lives in this one preferences file, whichever user is signed in.
     */
    private static final String PREF_NAME = "MyLoginInfo";
    private static final String KEY_USER = "User";
    /**
     * Used alone when no user is stored and with the user ID appended otherwise, so a location
     * saved while signed out is not found under a user's key later.
     */
    private static final String KEY_LOCATION = "UserLocation";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_FriendLocation = "FriendLocation";
    private static final String KEY_FamilyLocation = "FamilyLocation";
    private static final String KEY_CommunityLocation = "CommunityLocation";
    private static final String KEY_GlobalClanLocation = "GlobalClanLocation";
    private static final String KEY_NationalityLocation = "NationalityLocation";
    private static final String KEY_NationalityClanLocation = "NationalityClanLocation";
    private static final String KEY_FollowersLocation = "FollowersLocation";
    private static final String KEY_PeopleFriend = "PeopleFriend";
    private static final String KEY_PeopleFamily = "PeopleFamily";
    private static final String KEY_PeopleFollower = "PeopleFollower";
    private static final String KEY_FeedFriend = "FeedFriend";
    private static final String KEY_FeedFamily = "FeedFamily";
    private static final String KEY_AUDIO = "AUDIO";
    private static final String KEY_NOTIFICATIONCOUNT = "NotificatonCount";
    private static final String KEY_NOTIFICATIONFamilyEmergencyCOUNT = "NotificatonEmergencyCount";
    private static final String KEY_CommunityEmergency = "NotificationCommunityEmergency";

    private static final String KEY_NotificationThanks = "NotificationThanks";
    private static final String KEY_NotificationNoThanks = "NotificationNoThanks";
    private static final String KEY_NotificationComments = "NotificationComments";
    private static final String KEY_NotificationShares = "NotificationShares";
    private static final String KEY_NotificationFriendRequests = "NotificationFriendRequests";
    private static final String KEY_NotificationFamilyRequests = "NotificationFamilyRequests";
    private static final String KEY_NotificationInterestRequests = "NotificationInterestRequest";
    private static final String KEY_NotificationMessage = "NotificationMessage";
    private static final String KEY_IsUserOnline = "IsUserOnline";
    private static final String KEY_Language = "Language";
    private static final String KEY_AppGoBackGroundDate = "AppGoBackGroundDate";

    /**
     * Opened once in the constructor and read by every getter in this class.
     */
    SharedPreferences pref;

    /**
     * One editor shared by all setters; each setter puts its value and then commits the whole
     * editor.
     */
    SharedPreferences.Editor editor;

    Context _context;


    /**
     * The lint check is suppressed because edit() is called here without a commit; the commit
     * happens in each setter.
     */
    @SuppressLint("CommitPrefEdits")
    public MyPreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The user is stored as the string from AppUtility.ConvertUserObjectToJson under one fixed
     * key, and this is the object every per-user key later reads its ID from.
     */
    public void storeUser(Users user) {
        String strUser = AppUtility.ConvertUserObjectToJson(user);
        editor.putString(KEY_USER, strUser);
        // commit changes
        editor.commit();
    }

    /**
     * Three outcomes: null when nothing was ever stored, a fresh empty Users when the stored
     * string is empty (the state RemovedUser leaves), and the parsed user otherwise.
     */
    public Users getUser() {
        if (pref.getString(KEY_USER, null) != null) {
            String user = pref.getString(KEY_USER, null);
            Users msguser = new Users();
            // An empty string cannot be parsed into a user, so a blank Users object is returned in
            // its place.
            return !user.isEmpty() ? AppUtility.ConvertStringToUserObject(user) : msguser;
        }
        return null;
    }

    /**
     * Stored under one key with no user suffix, so it is shared by every account on the device.
     */
    public void storeAppGoBackgroundDate(String strDate){
        editor.putString(KEY_AppGoBackGroundDate, strDate);
        editor.commit();
    }
    /**
     * Returns an empty string when no date has been stored.
     */
    public String  getAppGotBackgroundDate(){
        return pref.getString(KEY_AppGoBackGroundDate, "");
}
    /**
     * App version is saved under a fixed key, not per user.
     */
    public void StoredAppVersion(String strAppVersion){
        editor.putString(KEY_AppVersion, strAppVersion);
        editor.commit();
}
    /**
     * Empty string when no version has been saved.
     */
    public String geAppVersion () {
        return pref.getString(KEY_AppVersion, "");
    }
    /**
     * Writes an empty string rather than deleting the key, so getUser() afterwards returns an
     * empty Users object instead of null and per-user keys take that object's ID.
     */
    public void RemovedUser(){
        editor.putString(KEY_USER, "");
        editor.commit();
    }

    /**
     * The registration ID is kept under one fixed key shared by all users; getRegId returns an
     * empty string until this is called.
     */
    public void storeRegIdInPref(String regId) {
        editor.putString(KEY_regId, regId);
        editor.commit();
    }
    public String getRegId() {
            return pref.getString(KEY_regId, "");
    }

    /**
     * Serialises the location with Gson and saves it under the same key getLocation reads: bare
     * when no user is stored, user-suffixed otherwise.
     */
    public void StoreLocation(UserLocation loc) {
        Gson gson = new Gson();
        String strLocation = gson.toJson(loc);
        String key=KEY_LOCATION;
        if(this.getUser() != null) {
            // getUser() is called again here, so the stored user is parsed twice for one write.
            key +=this.getUser().getUserID();
        }
        editor.putString(key, strLocation);
        // commit changes
        editor.commit();
    }

    /**
     * Reads back what StoreLocation wrote for the same signed-in state and returns null when that
     * key holds nothing.
     */
    public UserLocation getLocation() {
        Users user = this.getUser();
        if(user != null ) {
            String key=KEY_LOCATION+user.getUserID();
            if (pref.getString(key, null) != null) {
                String location = pref.getString(key, null);
                Gson gson = new Gson();
                return gson.fromJson(location, UserLocation.class);
            }
        }else {
            if (pref.getString(KEY_LOCATION, null) != null) {
                String location = pref.getString(KEY_LOCATION, null);
                Gson gson = new Gson();
                return gson.fromJson(location, UserLocation.class);
            }
        }
        return null;
    }

    /**
     * Defaults to true when nothing is stored for this user, so the first check for an account
     * always reports audio as on.
     */
    public boolean isFirsTimeAudioOn() {
        String userid="";
        Users user=this.getUser();
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
            return (pref.getBoolean(KEY_AUDIO+userid,true));
        }

        /**
         * Saves the audio flag under the audio key plus the current user ID, the same key
         * isFirsTimeAudioOn reads.
         */
        public void setFirsTTimeAudio(boolean status) {
            String userid="";
            Users user=this.getUser();
            if(user != null) {
                userid=String.valueOf(user.getUserID());
            }
            String key=KEY_AUDIO+userid;
            editor.putBoolean(key, status);
            // commit changes
            editor.commit();
        }

    /**
     * Reads a per-user feed filter; type is matched case-insensitively against "friend" and
     * "family".
     */
    public FamilyGroups getFeedFilter(String type) {
        FamilyGroups gropus= new FamilyGroups();
        String str="";
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        // Lowercasing lets "Friend" and "FRIEND" pick the same key; type must not be null.
        if(type.toLowerCase().equals("friend")) {
            str=pref.getString(KEY_FeedFriend+userid, "");
        }else if (type.toLowerCase().equals("family")){
            str=pref.getString(KEY_FeedFamily+userid, "");
        }
       // For any type other than friend or family, str keeps its starting empty value and the new
       // empty FamilyGroups is returned instead of a parsed one.
       return str!="" ? new Gson().fromJson(str, FamilyGroups.class):gropus;
    }


    /**
     * Serialises the filter with Gson and stores it under the friend or family feed key for the
     * current user; for any other type nothing is put, yet the editor is still committed.
     */
    public void StoreFeedFilter(String type,  FamilyGroups familyGroupsForFeeds) {
        Gson gson = new Gson();
        String strGroups = gson.toJson(familyGroupsForFeeds);
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        if(type.toLowerCase().equals("friend")) {
            String key=KEY_FeedFriend+userid;
            editor.putString(key, strGroups);
        }else if (type.toLowerCase().equals("family")){
            String key=KEY_FeedFamily+userid;
            editor.putString(key, strGroups);
        }
        // commit changes
        editor.commit();
    }

    /**
     * Works like getFeedFilter but also accepts "followers", giving three separate per-user
     * filters.
     */
    public FamilyGroups getPeopleFilter(String type) {
        FamilyGroups gropus= new FamilyGroups();
        String str="";
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        if(type.toLowerCase().equals("friend")) {
            str=pref.getString(KEY_PeopleFriend+userid, "");
        }else if (type.toLowerCase().equals("family")){
            str=pref.getString(KEY_PeopleFamily+userid, "");
        }else if (type.toLowerCase().equals("followers")){
            str=pref.getString(KEY_PeopleFollower+userid, "");
        }
        return str!="" ? new Gson().fromJson(str, FamilyGroups.class):gropus;
    }


    /**
     * Matches type as getPeopleFilter does, so a filter saved with a type can be read back with
     * the same type in any letter case.
     */
    public void StorePeopleFilter(String type,  FamilyGroups familyGroupsForPeopleFilter) {
        Gson gson = new Gson();
        String strGroups = gson.toJson(familyGroupsForPeopleFilter);
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        if(type.toLowerCase().equals("friend")) {
            String key=KEY_PeopleFriend+userid;
            editor.putString(key, strGroups);
        }else if (type.toLowerCase().equals("family")){
            String key=KEY_PeopleFamily+userid;

            editor.putString(key, strGroups);
        }else if (type.toLowerCase().equals("followers")){
            String key=KEY_PeopleFollower+userid;
            editor.putString(key, strGroups);
        }
        // commit changes
        editor.commit();
    }

    /**
     * Maps the ids "1" to "7" to seven per-user location flags: community, friend, family,
     * nationality, nationality clan, global clan and followers, in that order.
     */
    public void StoreUserLocation(boolean status, String id) {
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        // The id is compared as a string, so "01" or " 1" matches nothing and no flag is stored;
        // id must not be null.
        if(id.equals("1")){
            String key=KEY_CommunityLocation+userid;
            editor.putBoolean(key, status);
        }else if(id.equals("2")){
            String key=KEY_FriendLocation+userid;
            editor.putBoolean(key, status);
        }else if (id.equals("3")){
            String key=KEY_FamilyLocation+userid;
            editor.putBoolean(key, status);
        }else if (id.equals("4")){
            String key=KEY_NationalityLocation+userid;
            editor.putBoolean(key, status);
        }else if (id.equals("5")){
            String key=KEY_NationalityClanLocation+userid;
            editor.putBoolean(key, status);
        }else if (id.equals("6")){
            String key=KEY_GlobalClanLocation+userid;
            editor.putBoolean(key, status);
        }else if (id.equals("7")){
            String key=KEY_FollowersLocation+userid;
            editor.putBoolean(key, status);
    }
        // commit changes
        editor.commit();
    }

    /**
     * Reads the flag StoreUserLocation writes for the same id; a flag never saved reads as false.
     */
    public boolean getUseLocation(String id) {
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        if(id.equals("1")){
        String key=KEY_CommunityLocation+userid;
        return pref.getBoolean(key, false);
        }else if(id.equals("2")){
            String key=KEY_FriendLocation+userid;
            return pref.getBoolean(key, false);
        }else  if (id.equals("3")){
            String key=KEY_FamilyLocation+userid;
            return pref.getBoolean(key, false);
        }else  if (id.equals("4")){
            String key=KEY_NationalityLocation+userid;
            return pref.getBoolean(key, false);
        }else  if (id.equals("5")){
            String key=KEY_NationalityClanLocation+userid;
            return pref.getBoolean(key, false);
        }else  if (id.equals("6")){
            String key=KEY_GlobalClanLocation+userid;
            return pref.getBoolean(key, false);
        }else  if (id.equals("7")){
            String key=KEY_FollowersLocation+userid;
            return pref.getBoolean(key, false);
        }
        // Any id outside "1" to "7" gives false.
        return false;
    }

    /**
     * Notifications are kept as one string per user joined by a pipe; for example, with "a"
     * stored, adding "b" stores "a|b".
     */
    public void addNotification(String notification) {

        // get old notifications
        String oldNotifications = this.getNotifications();
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        // Null means nothing was ever saved and empty means removeNotification cleared it; in both
        // cases the new entry starts the list with no leading pipe.
        if (oldNotifications != null && !oldNotifications.isEmpty()) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }
        String key=KEY_NOTIFICATIONS+userid;
        editor.putString(key, oldNotifications);
        editor.commit();
    }

    /**
     * Clears the list by writing an empty string, so getNotifications returns "" afterwards rather
     * than null.
     */
    public void removeNotification() {
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONS+userid;
        editor.putString(key, "");
        editor.commit();
    }

    /**
     * Returns null only when this user's key has never been written.
     */
    public String getNotifications() {
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONS+userid;
        return pref.getString(key, null);
    }

    /**
     * Unlike most getters, the bare key is read when no user is stored, and an empty string comes
     * back when no language was set.
     */
    public String  getLanguage() {
        if (this.getUser() != null) {
            String key = KEY_Language + this.getUser().getUserID();
            return pref.getString(key, "");
        }
        return pref.getString(KEY_Language,"");
    }
    /**
     * Writes to the same key getLanguage reads in the current signed-in state, so a language set
     * before sign-in is not seen after it.
     */
    public void setLanguage(String language) {
        if (this.getUser() != null) {
            String key = KEY_Language + this.getUser().getUserID();
            editor.putString(key, language);
            editor.commit();
        }
        else {
            editor.putString(KEY_Language, language);
            editor.commit();
        }
    }
    /**
     * The no-argument form reads the flag, defaulting to false; the boolean overload below writes
     * it.
     */
    public boolean IsUserOnline() {
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_IsUserOnline+userid;
        return pref.getBoolean(key, false);
    }
    /**
     * Stores the online flag for the current user under the key the no-argument form reads.
     */
    public void  IsUserOnline(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_IsUserOnline+userid;
        editor.putBoolean(key,status );
        editor.commit();
    }
    /**
     * Resets the community emergency counter by writing 0 rather than removing the key.
     */
    public void removeNotificationCommunityEmergencyCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_CommunityEmergency+ userid;
        editor.putInt(key, 0);
        editor.commit();
    }
    /**
     * Read-increment-write: reads the current count through the getter and stores one more, for
     * example 2 becomes 3.
     */
    public void  AddNotificationCommunityEmergencyCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_CommunityEmergency+ userid;
        // The getter builds the same key from the same user, so the increment applies to the value
        // just read.
        int count=getNotificationCommunityEmergencyCount()+1;
        editor.putInt(key, count);
        editor.commit();
    }
    /**
     * A counter never written reads as 0, so the first increment stores 1.
     */
    public int  getNotificationCommunityEmergencyCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_CommunityEmergency+userid;
        return pref.getInt(key, 0);
    }

    /**
     * Resets the family emergency counter to 0 for the current user.
     */
    public void removeNotificationFamilyEmgCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONFamilyEmergencyCOUNT+userid;
        editor.putInt(key, 0);
        editor.commit();
    }
    /**
     * Adds one to the family emergency counter the same way as the community one, starting from 0
     * when unset.
     */
    public void  AddNotificationFamilyEmgCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONFamilyEmergencyCOUNT+userid;
        int count=getNotificationFamilyEmgCount()+1;
        editor.putInt(key, count);
        editor.commit();
    }
    /**
     * Reads the family emergency counter, 0 when unset.
     */
    public int  getNotificationFamilyEmgCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONFamilyEmergencyCOUNT+userid;
        return pref.getInt(key, 0);
    }

    /**
     * Adds one to the general notification counter; each call commits, so two calls in a row store
     * 1 and then 2 from an unset key.
     */
    public void  AddNotificationCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONCOUNT+userid;
        int count=getNotificationCount()+1;
        editor.putInt(key, count);
        editor.commit();
    }

    /**
     * Sets the general counter back to 0 instead of removing it.
     */
    public void  RemovedNotificationCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONCOUNT+userid;
        editor.putInt(key, 0);
        editor.commit();
    }
    /**
     * Returns the general notification counter for the current user, 0 when unset.
     */
    public int  getNotificationCount(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NOTIFICATIONCOUNT+userid;
        return pref.getInt(key, 0);

    }


    /**
     * Despite the name, this sets a per-user on/off flag for thanks notifications rather than
     * adding anything.
     */
    public void  AddNotificationThanks(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationThanks+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Unset flags read as true, so this notification type counts as enabled until the user turns
     * it off.
     */
    public boolean  getNotificationThanks(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationThanks+userid;
        return pref.getBoolean(key, true);
    }
    /**
     * Sets the per-user flag for no-thanks notifications.
     */
    public void  AddNotificationNoThanks(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationNoThanks+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * True by default, like the thanks flag.
     */
    public boolean  getNotificationNoThanks(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationNoThanks+userid;
        return pref.getBoolean(key, true);
    }


    /**
     * Sets the per-user flag for comment notifications.
     */
    public void  AddNotificationComments(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationComments+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the comment flag, true when never set.
     */
    public boolean  getNotificationComments(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationComments+userid;
        return pref.getBoolean(key, true);
    }
    /**
     * Sets the per-user flag for share notifications.
     */
    public void  AddNotificationShares(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationShares+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the share flag, true when never set.
     */
    public boolean  getNotificationShares(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationShares+userid;
        return pref.getBoolean(key, true);
    }
    /**
     * Sets the per-user flag for friend request notifications.
     */
    public void  AddNotificationFriendRequests(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationFriendRequests+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the friend request flag, true when never set.
     */
    public boolean  getNotificationFriendRequests(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationFriendRequests+userid;
        return pref.getBoolean(key, true);
    }
    /**
     * Sets the per-user flag for family request notifications.
     */
    public void  AddNotificationFamilyRequests(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationFamilyRequests+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the family request flag, true when never set.
     */
    public boolean  getNotificationFamilyRequests(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationFamilyRequests+userid;
        return pref.getBoolean(key, true);
    }

    /**
     * Sets the per-user flag for interest request notifications.
     */
    public void  AddNotificationInterestRequests(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationInterestRequests+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the interest request flag, true when never set.
     */
    public boolean  getNotificationInterestRequests(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationInterestRequests+userid;
        return pref.getBoolean(key, true);
    }

    /**
     * Sets the per-user flag for message notifications.
     */
    public void  AddNotificationMessage(boolean status){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationMessage+userid;
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Reads the message flag, true when never set, like the other notification toggles.
     */
    public boolean  getNotificationMessage(){
        Users user=this.getUser();
        String userid="";
        if(user != null) {
            userid=String.valueOf(user.getUserID());
        }
        String key=KEY_NotificationMessage+userid;
        return pref.getBoolean(key, true);
    }

}
