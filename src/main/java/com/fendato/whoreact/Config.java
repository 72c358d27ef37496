/*
 * Holds the app's server endpoints, third-party URLs and notification keys as static constants,
 * built once when the class first initializes. Most endpoint strings are the server base from
 * APP_SERVER_URL plus a path, and some carry literal tokens such as _ID_, _PAGE_ or lati_ID that
 * this class never replaces. Several fields read string resources through
 * AppController.getInstance(), so that singleton must exist before any non-constant field here is
 * first touched; otherwise class initialization throws and Config stays unusable. Plain literal
 * fields such as NOTIFICATION_ID are compile-time constants inlined into callers, so reading them
 * does not initialize the class.
 */
package com.fendato.whoreact;

public class Config {
    public static final String APP_SERVER_URL = System.getProperty("whoreact.server", BuildConfig.BASE_URL), API_CHANGE_PASSWORD = APP_SERVER_URL + "UpdateUserPassword", API_GET_FEED_BACK_OPTION = APP_SERVER_URL + "FeedBackOption", API_GET_BLOCK_USER = APP_SERVER_URL + "GetBlockUsers", API_ADD_BLOCK_USER = APP_SERVER_URL + "AddBlockUser", API_DELETE_BLOCK_USER = APP_SERVER_URL + "DeleteBlockUser", API_AddFeedBack = APP_SERVER_URL + "AddFeedBack", API_ReviewFeedBack = APP_SERVER_URL + "Feeds/Review";
    public static final String APP_SERVER_IMAGE_URL = AppController.getInstance().getString(R.string.APP_SERVER_IMAGE_URL).replace(BuildConfig.BASE_URL, APP_SERVER_URL), APP_SERVER_VIDEO_URL = AppController.getInstance().getString(R.string.APP_SERVER_VIDEO_URL).replace(BuildConfig.BASE_URL, APP_SERVER_URL), APP_SERVER_Audio_URL = AppController.getInstance().getString(R.string.APP_SERVER_Audio_URL).replace(BuildConfig.BASE_URL, APP_SERVER_URL);

    /**
     * This and the next string keys are compile-time constants, unlike the URL fields above, and
     * are shared names between senders and receivers of the same value.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Kept distinct from NOTIFICATION_ID_BIG_IMAGE (101) so the two notification ids do not
     * collide.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final String SHARED_PREF = "ah_firebase";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String GoogleMapToURL = "http://maps.google.com/maps?daddr=lati_ID,longi_ID";
    /**
     * The API key is appended from a string resource at class init; lati_ID and longi_ID appear
     * three times in total, and %7C is the percent-encoded vertical bar separating marker options.
     */
    public static final String GoogleMapStaticURL = "http://maps.googleapis.com/maps/api/staticmap?center=lati_ID,longi_ID&zoom=17&size=400x400&markers=color:red%7Clabel:C%7Clati_ID,longi_ID&key=" + AppController.getInstance().getString(R.string.GoogleStaticAPI);

    /**
     * The four push type codes 1 to 4 are distinct so a received type matches at most one of them.
     */
    public static final int PUSH_TYPE_CHATROOM = 1;
    public static final int PUSH_TYPE_USER = 2;
    public static final int PUSH_TYPE_FAMILY = 3;
    public static final int PUSH_TYPE_ALL_USER = 4;
    /**
     * The geocode base can be overridden with the "whoreact.geocode" system property, read once at
     * init; the query keeps the _COUNTRYCODE_ and _POSTCODE_ tokens, joined by an encoded vertical
     * bar.
     */
    public static final String APP_USER_LOCATION = System.getProperty("whoreact.geocode", "https://maps.googleapis.com/maps/api/geocode/json") + "?components=country:_COUNTRYCODE_%7Cpostal_code:_POSTCODE_&sensor=false&key=" + AppController.getInstance().getString(R.string.MapAPI);

    public static final String APP_ABOUT_ME = APP_SERVER_URL + "AboutMe/_ID_";


    /**
     * From here on each endpoint is the server base plus a fixed path, so it follows any override
     * of APP_SERVER_URL and needs the base to end with a slash for the path to join cleanly.
     */
    public static final String APP_LOGIN = Config.APP_SERVER_URL + "login";
    public static final String APP_REGISTER = Config.APP_SERVER_URL + "register";
    public static final String APP_Get_ChatRoomID = APP_SERVER_URL + "ChatRoomID/_fromUserID_/_toUserID_";
    public static final String APP_USER_PHOTO = APP_SERVER_URL + "Photo/User/_ID_";
    public static final String APP_ChatRoom_New_Message_Count_Reset = APP_SERVER_URL + "Reset/ChatRoom/NewMessageCount";
    public static final String APP_UPDATE_CHATROOM_NAME = APP_SERVER_URL + "/Update/ChatRoomName";
    public static final String APP_GET_CHATROOM_NAME = APP_SERVER_URL + "ChatRoomName";

    public static final String APP_USER = Config.APP_SERVER_URL + "User/_ID_";
    public static final String APP_USER_GCM = Config.APP_SERVER_URL + "User/GCM/_ID_";
    public static final String APP_Update_User_Profile = Config.APP_SERVER_URL + "Update/User/Profile";

    public static final String APP_CATEGORY = Config.APP_SERVER_URL + "Category/_ID_";
    public static final String APP_COUNTRY = Config.APP_SERVER_URL + "Country";
    public static final String App_ADD_COUNTRY = Config.APP_SERVER_URL + "Country";
    /**
     * Unlike the endpoints around it, this is a fixed external host that ignores APP_SERVER_URL.
     */
    public static final String APP_GET_COUNTRY = "https://restcountries.eu/rest/v1/all";
    public static final String APP_NATIONALITY = Config.APP_SERVER_URL + "Nationality";
    public static final String APP_DEVICE = Config.APP_SERVER_URL + "Device";
    public static final String APP_NOTIFICATION_Feed = Config.APP_SERVER_URL + "Notification/Feed/_ID_";
    public static final String APP_EXPERIENCE = Config.APP_SERVER_URL + "Experience/User/_ID_";
    public static final String APP_EXPERIENCE_ADD = Config.APP_SERVER_URL + "Experience";
    public static final String APP_EXPERIENCE_ID = Config.APP_SERVER_URL + "Experience/_ID_";
    public static final String APP_EDUCATION = Config.APP_SERVER_URL + "Education/User/_ID_";
    public static final String APP_EDUCATION_ADD = Config.APP_SERVER_URL + "Education";
    public static final String APP_EDUCATION_ID = Config.APP_SERVER_URL + "Education/_ID_";
    public static final String APP_FACEBOOK_REGISTER = Config.APP_SERVER_URL + "FacebookRegister";
    public static final String APP_PEOPLE_TYPE = Config.APP_SERVER_URL + "People/_TYPE_";
    public static final String APP_COMMENT_DELETE = Config.APP_SERVER_URL + "Comment/Delete";
    public static final String APP_FAMILY_DELETE = Config.APP_SERVER_URL + "Family/Delete";
    public static final String APP_FRIEND_DELETE = Config.APP_SERVER_URL + "Friend/Delete";
    public static final String APP_REQUEST_DENY = Config.APP_SERVER_URL + "Request/Deny";
    public static final String APP_REQUEST_APPROVE = Config.APP_SERVER_URL + "Request/Approve";
    public static final String APP_REQUEST_USER = Config.APP_SERVER_URL + "Request/User";
    public static final String APP_USER_ADD_FAVORITE = Config.APP_SERVER_URL + "User/Favorites";
    public static final String APP_FEEDS_SEARCH = Config.APP_SERVER_URL + "Feeds/Search";
    public static final String APP_FEED_HIDE = Config.APP_SERVER_URL + "Feed/Hide";
    public static final String APP_FEED_DELETE = Config.APP_SERVER_URL + "Feed/Delete";
    public static final String APP_UPDATE_NOTIFICATION = Config.APP_SERVER_URL + "Notifications";
    public static final String APP_NOTIFICATION_Count = Config.APP_SERVER_URL + "Notification/Count/_ID_";
    /**
     * The _ID_ token sits in the middle of the path, so a caller has to substitute it rather than
     * append to the string.
     */
    public static final String APP_SEND_NOTIFICATION_TO_SINGLE_USER = Config.APP_SERVER_URL + "users/_ID_/message";
    public static final String SendAllUsersPushNotification = Config.APP_SERVER_URL + "users/send_to_all";
    public static final String SendFamilyPushNotification = Config.APP_SERVER_URL + "family/message";
    public static final String APP_USER_Dating = Config.APP_SERVER_URL + "User/Dating";
    public static final String APP_Feed = Config.APP_SERVER_URL + "Feed/_ID_";

    public static final String APP_MESSAGE_DELETE = Config.APP_SERVER_URL + "Message/Delete";
    public static final String APP_MESSAGE_CHATROOM = Config.APP_SERVER_URL + "Message/ChatRoom/_ID_";
    public static final String APP_CHATROOM_MESSAGE_DELETE = Config.APP_SERVER_URL + "ChatRoom/Message/Delete";
    public static final String APP_CHATROOM_HIDE = Config.APP_SERVER_URL + "ChatRoom/Hide";
    /**
     * Carries two tokens, _ID_ and _Index_, both left literal here.
     */
    public static final String APP_CHAT_ROOM_ID = Config.APP_SERVER_URL + "ChatRooms/_ID_/baseIndex/_Index_";
    public static final String APP_CHAT_ROOM = Config.APP_SERVER_URL + "User/_ID_/ChatRooms";
    public static final String APP_CHAT_ROOM_PAGE = Config.APP_SERVER_URL + "User/_ID_/ChatRooms/_Page_";

    /**
     * Comments are fetched under a V2 path segment while adding a comment at the next field uses a
     * path without it.
     */
    public static final String APP_COMMENTS_GET = Config.APP_SERVER_URL + "V2/Comments/_ID_";
    public static final String APP_COMMENTS_ADD = Config.APP_SERVER_URL + "Comments/Add";

    public static final String APP_FEEDS_JOURNAL = Config.APP_SERVER_URL + "Feeds/Journal";
    public static final String APP_FEEDS_USER_REACTED = Config.APP_SERVER_URL + "Feeds/UserReacted/_type_";
    public static final String APP_NOTIFICATION = Config.APP_SERVER_URL + "Notifications/_ID_/_PAGE_";
    public static final String APP_FEEDS_USER = Config.APP_SERVER_URL + "Feeds/User/_ID_";
    public static final String APP_FEEDS_GROUPS = Config.APP_SERVER_URL + "Feeds/Group/_ID_";
    public static final String APP_FEEDS_ADD = Config.APP_SERVER_URL + "Feeds/Add";
    public static final String APP_JOURNAL_PHOTO = Config.APP_SERVER_URL + "Photo/Journal";
    public static final String APP_MSG_PHOTO = Config.APP_SERVER_URL + "Photo/MSG";
    public static final String APP_GET_JOINDATE = Config.APP_SERVER_URL + "JoinDate";
    public static final String API_Explore_File = Config.APP_SERVER_URL + "ExploreFile/User/_UserID_";
    public static final String API_Share_Feed = Config.APP_SERVER_URL + "ShareFeed";
    public static final String API_AddUserViewFeed = Config.APP_SERVER_URL + "User/ViewFeed";
    public static final String API_UserInteract = Config.APP_SERVER_URL + "UserInteract";
    /**
     * Fixed external thumbnail URL that does not depend on the server base; its _ID_ token is left
     * literal.
     */
    public static final String API_YOUTUBE_IMAGE = "https://img.youtube.com/vi/_ID_/0.jpg";
    public static final String API_UpdateMissingUserInfo = Config.APP_SERVER_URL + "UpdateMissingUserInfo";
    public static final String UpdateUserOnline = Config.APP_SERVER_URL + "Update/User/Online";
    public static final String APP_JOIN_CLAN = Config.APP_SERVER_URL + "JoinClan";
    public static final String APP_CLAN = Config.APP_SERVER_URL + "clan";
    public static final String APP_GET_FRIEND_FAMILY_POSTING_OPTION = Config.APP_SERVER_URL + "FriendFamilyPostingOption";
    public static final String AddFriendFamilyType = Config.APP_SERVER_URL + "FriendFamilyType";
    public static final String UpdateFriendFamilyType = Config.APP_SERVER_URL + "UpdateFriendFamilyType";
    public static final String DeleteFriendFamilyType = Config.APP_SERVER_URL + "DeleteFriendFamilyType";
    public static final String API_VIDEO_TRANSCODER = Config.APP_SERVER_URL + "video/elastictranscoder";


    /**
     * The three group-membership endpoints share the Message/Group prefix and differ only in their
     * trailing segment.
     */
    public static final String APP_MSG_GROUP_USERS = Config.APP_SERVER_URL + "Message/Group/Users";
    public static final String APP_MSG_GROUP_USER_Add = Config.APP_SERVER_URL + "Message/Group/User/Add";
    public static final String APP_MSG_GROUP_USER_DELETE =Config.APP_SERVER_URL + "Message/Group/User/Delete";


    /**
     * Both defaults are file names appended straight to the image base, so they depend on the
     * resource-derived APP_SERVER_IMAGE_URL being initialized first, which the field order above
     * ensures.
     */
    public static final String APP_Default_User_ICON = APP_SERVER_IMAGE_URL + "ic_perm_identity_black_48dp.png", APP_Default_BACKGROUP = APP_SERVER_IMAGE_URL + "background.png";
    /**
     * Built at class init from two string resources joined by a vertical bar after access_token=,
     * with the _UserID_ token left literal.
     */
    public static final String API_FACEBOOK_PROFILE_IMAGE = "https://graph.facebook.com/_UserID_/picture?type=large&access_token=" + AppController.getInstance().getString(R.string.FacebookAppID) + "|" + AppController.getInstance().getString(R.string.FacebookClientID);

    /**
     * The only mutable field here: a process-wide static flag, false until some code sets it,
     * shared by every reader without synchronization.
     */
    public static boolean appendNotificationMessages = false;
}
