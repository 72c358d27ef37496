/*
 * Turns server JSON replies into Feeds and Users objects, building full file URLs from the Config
 * bases and the owner's user id; lenient readers map null strings to a fallback and accept 1/0 as
 * booleans. UTC server timestamps are parsed through a short list of formats, then rendered as
 * relative or local display text; counts are shortened with K/M/B suffixes. File helpers copy
 * streams, rotate and rewrite images, and download pictures into the gallery, blocking the calling
 * thread. Push and status senders read the signed-in user from the preference manager and queue
 * one form POST on the app's Volley queue, with that user's APIKey as the Authorization header.
 */
package com.fendato.whoreact.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: server JSON parsing, dates, files, push requests and view styling.
 */
public class AppUtility {

    /**
     * Last notification id handed to an upload; callers increment it and wrap 50 to 1.
     */
    public static int UploadPushNotificationId = 0;

    /**
     * Timestamps are exchanged with the server in this form and are always read and written in
     * UTC.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * getDateTime tries these in order and returns the first one that matches. The two ISO forms
     * differ only in the milliseconds part: "2019-03-01T10:00:00.123Z" fails the first two and
     * matches the third.
     */
    private static final String[] DATE_FORMATS = {SERVER_DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"};
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    // ---------------------------------------------------------------- server JSON

    /**
     * Appends the posts of a feed list reply ({"feeds":[...]}) that out does not hold yet and returns
     * the FeedID of the last post appended, or loadIndex when none was appended (which ends paging).
     */
    public static int parseJsonFeed(JSONObject response, List<Feeds> out, int loadIndex, Activity activity, boolean isFamilyFeed) {
        // Starts at the caller's index, so a reply that adds nothing returns loadIndex unchanged.
        int nextIndex = loadIndex;
        JSONArray feeds = response.optJSONArray("feeds");
        // A reply without a "feeds" array appends nothing and returns loadIndex.
        if (feeds == null) {
            return nextIndex;
        }
        for (int i = 0; i < feeds.length(); i++) {
            try {
                Feeds feed = ParseFeed(feeds.getJSONObject(i), activity);
                // Duplicates are skipped without moving nextIndex, so a page made only of held
                // posts returns loadIndex.
                if (isHeld(out, feed)) continue;
                out.add(feed);
                // The FeedID of the last appended entry, in reply order; it is not necessarily the
                // smallest or largest id.
                nextIndex = feed.getFeedID();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nextIndex;
    }

    /** A post already in the list (same FeedID), e.g. when two loads of the same page overlap. */
    private static boolean isHeld(List<Feeds> list, Feeds feed) {
        // Linear scan with a match on both FeedItemType and FeedID; parsing n posts into a list of
        // m costs about n times m comparisons.
        for (Feeds f : list) {
            if (f.getFeedItemType() == feed.getFeedItemType() && f.getFeedID() == feed.getFeedID()) return true;
        }
        return false;
    }

    /**
     * Builds one post from its server object. File names become full URLs: images under the image
     * base, video and audio as the HLS playlist under the video base (original file under the
     * audio base).
     */
    public static Feeds ParseFeed(JSONObject obj, Activity activity) throws JSONException {
        Feeds feed = new Feeds();
        // optInt yields 0 for a missing, null or non-numeric key.
        feed.setID(obj.optInt("ID"));
        feed.setFeedID(obj.optInt("FeedID"));
        feed.setUserID(obj.optInt("UserID"));
        feed.setName(getString(obj, "Name", ""));
        String profileImage = getString(obj, "ProfileImage", "");
        // URLs are built as image base + UserID + "/" + name, so setUserID must run before this.
        // For user 42 and "me.jpg" the result is the image base followed by "42/me.jpg".
        if (!profileImage.isEmpty()) {
            feed.setProfileImage(Config.APP_SERVER_IMAGE_URL + feed.getUserID() + "/" + profileImage);
        }
        String facebookID = getString(obj, "FacebookID", "");
        if (!facebookID.isEmpty()) {
            feed.setFacebookID(facebookID);
        }
        feed.setUserThanks(obj.optInt("UserThanks"));
        feed.setUserNoThanks(obj.optInt("UserNoThanks"));
        feed.setOnline(getBoolean(obj, "Online", false));
        feed.setFollower(getBoolean(obj, "IsFollower", false));
        feed.setMessage(getString(obj, "Message", ""));
        feed.setTimeStamp(getString(obj, "TimeStamp", ""));
        feed.setCategory(getString(obj, "Category", ""));
        // These three keep the value the new Feeds already holds when the key is absent, instead
        // of falling to 0.
        feed.setCategoryID(obj.optInt("CategoryID", feed.getCategoryID()));
        feed.setGroupID(obj.optInt("GroupID", feed.getGroupID()));
        feed.setFamilyType(obj.optInt("FamilyType", feed.getFamilyType()));
        feed.setClanID(obj.optInt("ClanID"));

        List<FeedFiles> files = new ArrayList<>();
        JSONArray jsonFiles = obj.optJSONArray("Files");
        if (jsonFiles != null) {
            for (int i = 0; i < jsonFiles.length(); i++) {
                JSONObject f = jsonFiles.getJSONObject(i);
                FeedFiles file = new FeedFiles();
                String fileName = getString(f, "FileName", "");
                String type = getString(f, "Type", "");
                file.setID(f.optInt("ID"));
                file.setType(type);
                file.setFileName(fileName);
                if (type.equalsIgnoreCase("2") || type.equalsIgnoreCase("3")) {
                    // The base is the text before the first dot. "clip.v2.mp4" for user 42 gives
                    // the video base + "42/clip/clip.m3u8", and the original is the Audio base +
                    // "42/clip.v2.mp4".
                    String base = fileName.split("\\.")[0];
                    file.setFilePath(Config.APP_SERVER_VIDEO_URL + feed.getUserID() + "/" + base + "/" + base + ".m3u8");
                    file.setOriginalFilePath(Config.APP_SERVER_Audio_URL + feed.getUserID() + "/" + fileName);
                } else {
                    file.setFilePath(Config.APP_SERVER_IMAGE_URL + feed.getUserID() + "/" + fileName);
                }
                // The thumbnail is left unset when the key is missing, null or empty.
                String thumbnail = getString(f, "Thumbnail", "");
                if (!thumbnail.isEmpty()) {
                    file.setThumbnail(Config.APP_SERVER_IMAGE_URL + feed.getUserID() + "/" + thumbnail);
                }
                files.add(file);
            }
        }
        feed.setFiles(files);

        // A Website is attached only when the reply carries a WebInfo object; otherwise the Feeds
        // default stays.
        JSONObject webInfo = obj.optJSONObject("WebInfo");
        if (webInfo != null) {
            Website website = new Website();
            website.setLink(getString(webInfo, "Link", ""));
            website.setTittle(getString(webInfo, "Tittle", ""));
            website.setDescription(getString(webInfo, "Description", ""));
            List<String> images = new ArrayList<>();
            JSONArray imageURL = webInfo.optJSONArray("ImageURL");
            if (imageURL != null) {
                for (int i = 0; i < imageURL.length(); i++) {
                    images.add(imageURL.getString(i));
                }
            }
            website.setImageURL(images);
            feed.setWebInfo(website);
        }

        // Missing coordinates read as 0.
        feed.setMapLatitude(obj.optDouble("MapLatitude", 0));
        feed.setMapLongitude(obj.optDouble("MapLongitude", 0));
        feed.setThanks(obj.optInt("Thanks"));
        feed.setUnThanks(obj.optInt("UnThanks"));
        feed.setShare(obj.optInt("Share"));
        feed.setComments(obj.optInt("Comments"));
        feed.setSeemCount(obj.optInt("SeemCount"));
        feed.setUseThanks(obj.optInt("UseThanks"));
        feed.setUseNoThanks(obj.optInt("UseNoThanks"));
        feed.setSaved(getBoolean(obj, "Saved", false));
        feed.setReactType(getString(obj, "ReactType", ""));
        feed.setSharedUserID(obj.optInt("SharedUserID"));
        feed.setSharedUserName(getString(obj, "SharedUserName", ""));
        feed.setJournalTitle(getString(obj, "JournalTitle", ""));
        // Absent keeps the default code from Feeds; ChangeViewInfo interprets these codes when
        // styling the message.
        feed.setTextColor(getString(obj, "TextColor", feed.getTextColor()));
        // Unlike the other flags, a missing isActive counts as true.
        feed.setActive(getBoolean(obj, "isActive", true));
        feed.setRangeNumber(obj.optInt("RangeNumber"));
        return feed;
    }

    /**
     * Fills target from the "user" object of a User/_ID_ (or login) reply. Keys that are absent
     * leave the target's value as it is; image names become full URLs ("" stays "").
     */
    public static Users ParseUser(JSONObject response, Users target, Activity activity) throws JSONException {
        // getJSONObject throws JSONException when "user" is missing, before any field of target is
        // touched.
        JSONObject u = response.getJSONObject("user");
        Gson gson = new Gson();
        // has() is also true for a JSON null, which getString turns into "" and optInt into 0, so
        // such a key clears the old value.
        if (u.has("UserID")) target.setUserID(u.optInt("UserID"));
        if (u.has("FirstName")) target.setFirstName(getString(u, "FirstName", ""));
        if (u.has("LastName")) target.setLastName(getString(u, "LastName", ""));
        if (u.has("EmailAddress")) target.setEmail(getString(u, "EmailAddress", ""));
        if (u.has("APIKey")) target.setAPIKey(getString(u, "APIKey", ""));
        if (u.has("ProfileImage")) {
            String name = getString(u, "ProfileImage", "");
            // UserID is read first in this method, so the URL uses the reply's id when present,
            // else the id target already had. An empty name clears the URL to "" rather than
            // leaving a bare base URL.
            target.setProfileImage(name.isEmpty() ? "" : Config.APP_SERVER_IMAGE_URL + target.getUserID() + "/" + name);
        }
        if (u.has("ProfileBackgroupImageName")) {
            String name = getString(u, "ProfileBackgroupImageName", "");
            // Both the raw file name and the full URL are kept.
            target.setProfileBackgroupImageName(name);
            target.setProfileBackgroup(name.isEmpty() ? "" : Config.APP_SERVER_IMAGE_URL + target.getUserID() + "/" + name);
        }
        if (u.has("Description")) target.setDescription(getString(u, "Description", ""));
        if (u.has("Relationship")) target.setRelationship(getString(u, "Relationship", ""));
        if (u.has("RelationshipID")) target.setRelationshipID(u.optInt("RelationshipID"));
        // The server's PostCode is stored as the zone.
        if (u.has("PostCode")) target.setZone(getString(u, "PostCode", ""));
        if (u.has("CountryCode")) target.setCountryCode(getString(u, "CountryCode", ""));
        if (u.has("Country")) target.setCountry(getString(u, "Country", ""));
        if (u.has("City")) target.setCity(getString(u, "City", ""));
        if (u.has("States")) target.setStates(getString(u, "States", ""));
        if (u.has("Nationality")) target.setNationalityName(getString(u, "Nationality", ""));
        if (u.has("NationalityType")) target.setNationalityID(u.optInt("NationalityType"));
        if (u.has("Gender")) target.setGender(getString(u, "Gender", ""));
        if (u.has("Age")) target.setAge(u.optInt("Age"));
        if (u.has("Type")) target.setType(u.optInt("Type"));
        if (u.has("UserType")) target.setUserType(u.optInt("UserType"));
        if (u.has("Thanks")) target.setThanks(u.optInt("Thanks"));
        if (u.has("NoThanks")) target.setNoThanks(u.optInt("NoThanks"));
        if (u.has("FriendCount")) target.setFriendCount(u.optInt("FriendCount"));
        if (u.has("FamilyCount")) target.setFamilyCount(u.optInt("FamilyCount"));
        if (u.has("Followers")) target.setFollowers(u.optInt("Followers"));
        if (u.has("Following")) target.setFollowing(u.optInt("Following"));
        if (u.has("MyFollowers")) target.setMyFollowers(u.optInt("MyFollowers"));
        if (u.has("MyFriends")) target.setMyFriends(u.optInt("MyFriends"));
        if (u.has("MyFollowing")) target.setMyFollowing(u.optInt("MyFollowing"));
        if (u.has("IsOnline")) target.setOnline(getBoolean(u, "IsOnline", false));
        if (u.has("FacebookUserID")) target.setFacebookUserID(getString(u, "FacebookUserID", ""));
        // Gson maps the nested objects onto Clan and Experience by field name. A key holding a
        // non-object value is skipped, since optJSONObject returns null for it.
        if (u.optJSONObject("oClan") != null) {
            target.setClan(gson.fromJson(u.getJSONObject("oClan").toString(), Clan.class));
        }
        if (u.optJSONObject("MyEducation") != null) {
            target.setMyEducation(gson.fromJson(u.getJSONObject("MyEducation").toString(), Experience.class));
        }
        if (u.optJSONObject("MyExperience") != null) {
            target.setMyExperience(gson.fromJson(u.getJSONObject("MyExperience").toString(), Experience.class));
        }
        return target;
    }

    private static String getString(JSONObject obj, String key, String fallback) {
        // isNull is true for a missing key and for a JSON null, so both give the fallback. Without
        // that check, optString would return the text "null" for a JSON null. Numbers come back as
        // text, e.g. 5 gives "5".
        return obj.isNull(key) ? fallback : obj.optString(key, fallback);
    }

    /**
     * Reads true/false as well as 1/0 (number or text).
     */
    private static boolean getBoolean(JSONObject obj, String key, boolean fallback) {
        // A missing key or a JSON null matches none of the checks below and returns fallback.
        Object value = obj.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            // "TRUE" and "1" give true, while "0", "false" and "yes" give false rather than the
            // fallback. The empty check is needed because isDigitsOnly returns true for "", and
            // parseInt would throw on it.
            return s.equalsIgnoreCase("true") || (TextUtils.isDigitsOnly(s) && !s.isEmpty() && Integer.parseInt(s) != 0);
        }
        return fallback;
    }

    public static String ConvertUserObjectToJson(Users user) {
        // Gson writes fields under their Java names, so renaming a Users field changes the stored
        // JSON, and text stored earlier no longer fills that field.
        return new Gson().toJson(user);
    }

    public static Users ConvertStringToUserObject(String json) {
        return new Gson().fromJson(json, Users.class);
    }

    // ---------------------------------------------------------------- dates and numbers

    /**
     * Reads a server timestamp ("yyyy-MM-dd HH:mm:ss", UTC) or an ISO-8601 UTC time as sent by
     * the news service; null when the text is none of these.
     */
    public static Date getDateTime(String timestamp) {
        if (timestamp == null) return null;
        for (String format : DATE_FORMATS) {
            // A new formatter for each attempt, because SimpleDateFormat keeps mutable state and
            // is not safe to share between threads.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            sdf.setLenient(false);
            try {
                // parse(String) reads from the start of the text and may leave trailing text
                // unread.
                return sdf.parse(timestamp.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Server form ("yyyy-MM-dd HH:mm:ss", UTC) of a date.
     */
    public static String ConvertDateToString(Date date) {
        // The output is the first entry of DATE_FORMATS, so getDateTime reads it back.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Time left on a countdown as "mm:ss". The span is formatted in UTC, so the device's time zone
     * does not shift it.
     */
    public static String getCountdownText(long millisLeft) {
        // Formats the span as a time after the epoch, so minutes wrap every hour: 3,725,000 ms (62
        // min 5 s) gives "02:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(millisLeft));
    }

    /**
     * Display text relative to now, in the language chosen in the settings: "just now", "5 min ago",
     * "3 h ago", "Yesterday", else the date. Unreadable text is returned as given.
     */
    public static String getTimeStamp(String timestamp) {
        Date date = getDateTime(timestamp);
        if (date == null) return timestamp;
        // A timestamp in the future gives a negative diff and falls into the "just now" branch.
        long diff = System.currentTimeMillis() - date.getTime();
        // Strings are read from the context LocaleHelper returns for the saved language.
        Context context = LocaleHelper.setLocale(AppController.getInstance(), AppController.getInstance().getPrefManager().getLanguage());
        if (diff < 60 * 1000L) {
            return context.getString(R.string.JustNow);
        } else if (diff < 60 * 60 * 1000L) {
            // Integer division floors: a diff of 119 s shows as 1 minute.
            return context.getString(R.string.MinutesAgo, diff / (60 * 1000L));
        } else if (diff < 24 * 60 * 60 * 1000L) {
            // For example, 23 h 59 min shows as 23 hours.
            return context.getString(R.string.HoursAgo, diff / (60 * 60 * 1000L));
        }
        // Reached only at 24 h or more. The check compares calendar days in the device's time
        // zone: at 10:00, a post from 08:00 the day before (26 h) reads "Yesterday", while one
        // from 23:00 two days before shows the date.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.Yesterday);
        }
        // The date uses Locale.getDefault() and the device's time zone.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Display text for a timestamp: the relative form when relative is true, else the local date,
     * with the time of day when showTime is true. Unreadable text is returned as given.
     */
    public static String getTimeStamp(String timestamp, boolean showTime, boolean relative) {
        // In the relative form showTime is ignored.
        if (relative) return getTimeStamp(timestamp);
        Date date = getDateTime(timestamp);
        if (date == null) return timestamp;
        String pattern = showTime ? "MMM d, yyyy h:mm a" : "MMM d, yyyy";
        // Formatted in the device's time zone with Locale.getDefault().
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * "yyyy-MM-dd" to month and year, e.g. "Mar 2019"; unreadable text is returned as given.
     */
    public static String getMontAndYear(String date) {
        // Null gives "" rather than null.
        if (date == null) return "";
        // parse reads only the leading date, so "2019-03-15 10:00:00" also gives "Mar 2019". The
        // month name follows the default locale.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date d = parser.parse(date);
            return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Short count text: 950 -> "950", 1200 -> "1.2K", 2500000 -> "2.5M", 3000000000 -> "3B".
     */
    public static String formatNumber(int number) {
        // Widening to long lets Integer.MIN_VALUE be negated without overflow; it becomes "-2.1B".
        long value = number;
        String sign = "";
        if (value < 0) {
            sign = "-";
            value = -value;
        }
        if (value < 1000) return sign + value;
        String[] units = {"K", "M", "B"};
        double shortValue = value;
        int unit = -1;
        // Divides by 1000 once per unit, stopping at "B", so any int ends in K, M or B once it
        // reaches 1000.
        while (shortValue >= 1000 && unit < units.length - 1) {
            shortValue /= 1000;
            unit++;
        }
        // Truncates to one decimal instead of rounding: 1999 gives 1.9 ("1.9K"), and 999999 gives
        // "999.9K" rather than "1M".
        double rounded = Math.floor(shortValue * 10) / 10;
        // A whole value drops ".0", so 2000 gives "2K". Locale.US keeps "." as the decimal
        // separator on every device.
        String text = (rounded == Math.floor(rounded)) ? String.valueOf((long) rounded) : String.format(Locale.US, "%.1f", rounded);
        return sign + text + units[unit];
    }

    // ---------------------------------------------------------------- links

    /**
     * The 11-character video id of a YouTube link, or "" for any other link.
     */
    public static String getValidYoutubeVideoId(String link) {
        if (link == null) return "";
        // The pattern is anchored with ^, so after trimming the link must start with the YouTube
        // address; find() still allows text after the id.
        Matcher matcher = YOUTUBE_ID.matcher(link.trim());
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Host of a URL ("https://www.example.com/a" -> "www.example.com"), or the text itself when
     * it has none.
     */
    public static String getBaseUrl(String url) {
        if (url == null) return "";
        // Text without a scheme, such as "example.com/a", has no host and is returned unchanged.
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }

    /**
     * Whether another app holds the microphone: a test recorder on it can't start recording. The
     * test recorder is released again.
     */
    public static boolean isMicrophoneBusy() {
        // Opens a 44.1 kHz mono recorder with a 44100-byte buffer only to test whether capture
        // starts.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT, 44100);
        boolean micBusy;
        try {
            audioRecord.startRecording();
            // When another app holds the microphone, startRecording does not throw, but the state
            // stays off RECORDSTATE_RECORDING.
            micBusy = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
            audioRecord.stop();
        } catch (IllegalStateException e) {
            // startRecording throws when the recorder could not be initialised; that case also
            // counts as busy.
            micBusy = true;
        }
        // The test recorder is released after both the normal path and the caught exception.
        audioRecord.release();
        return micBusy;
    }

    /**
     * Extension (without the dot) of the last path segment of a path or URL; "" when there is
     * none or the text is null.
     */
    public static String getUrlFileExtension(String url) {
        if (url == null) return "";
        String path = url;
        // The query and fragment are cut first, so "a.jpg?v=1.2" gives "jpg" and not "2".
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        int fragment = path.indexOf('#');
        if (fragment >= 0) path = path.substring(0, fragment);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && dot < path.length() - 1) {
            return path.substring(dot + 1);
        }
        return "";
    }

    /**
     * Extension for the MIME type of a content Uri; null for any other Uri.
     */
    public static String getFileExtension(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) return null;
        // Also null when the MIME type has no known extension.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    // ---------------------------------------------------------------- files and images

    public static void copyFileInputStreamToFile(InputStream in, File dest) throws IOException {
        // Takes over in: it is closed on every path, including when dest cannot be opened.
        OutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int length;
            // Stops when read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            // Closing out flushes the copy to dest.
            out.close();
            in.close();
        }
    }

    public static void copyFileUsingStream(File source, File dest) throws IOException {
        // The stream opened here is closed by copyFileInputStreamToFile.
        copyFileInputStreamToFile(new FileInputStream(source), dest);
    }

    /**
     * Copies the content behind a Uri (e.g. keyboard content) into dest; true on success.
     */
    public static boolean writeToFileFromContentUri(File dest, Uri source, Context context) {
        try {
            // openInputStream may return null for some providers, which is reported as false.
            InputStream in = context.getContentResolver().openInputStream(source);
            if (in == null) return false;
            copyFileInputStreamToFile(in, dest);
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a temporary file copy.
     */
    public static void deleteImage(Context context, String path) {
        if (path == null) return;
        File file = new File(path);
        // When the file cannot be deleted now, deleteOnExit queues it for deletion when the VM
        // exits.
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * EXIF rotation of an image file in degrees (0, 90, 180 or 270).
     */
    public static int GetImageImageOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, and flipped or transposed values also give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes the image file, rotates it by degrees when rotate is set, and writes it back to the
     * same file in the given format. Returns the file (unchanged when it cannot be decoded).
     */
    public static File saveBitmapToFile(File file, boolean rotate, int degrees, Bitmap.CompressFormat format) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file;
        }
        if (rotate && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps width and height; the final true filters the resampled
            // pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The image is written to a ".tmp" sibling and renamed over the original, so a failed
        // write leaves the original file as it was.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            boolean written;
            try {
                // PNG is lossless and ignores quality; other formats are written at 90.
                written = bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
            } finally {
                out.close();
            }
            // When compress or the rename fails, the temp file is removed and the original is
            // kept.
            if (!written || !tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        }
        return file;
    }

    /**
     * Blocking download of an image; null when it cannot be loaded.
     */
    public static Bitmap GetBitmapFromURL(String url) {
        try {
            // Runs on the calling thread; network access on the main thread throws
            // NetworkOnMainThreadException.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            // An HTTP error status makes getInputStream throw IOException, so the method returns
            // null.
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the data is not a decodable image.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the full-size image (thumbnail marker "300X300." removed) into the device's
     * Pictures collection. Blocking; run off the main thread.
     */
    public static void saveFileToPhone(String url, Activity activity) {
        // The thumbnail marker is removed to get the full-size file, e.g. ".../a300X300.jpg"
        // becomes ".../a.jpg".
        String fullUrl = url.replace("300X300.", ".");
        String extension = getUrlFileExtension(fullUrl);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        // An empty or unknown extension is saved as JPEG.
        if (mimeType == null) mimeType = "image/jpeg";
        String fileName = Uri.parse(fullUrl).getLastPathSegment();
        // Without a last path segment, the name is the current time in milliseconds plus the
        // extension.
        if (TextUtils.isEmpty(fileName)) fileName = System.currentTimeMillis() + "." + extension;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android 10; on older versions the entry goes to the
            // collection's default location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = activity.getContentResolver();
        Uri target = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // The gallery entry is created only after the download has connected, so a failed
                // request leaves no empty entry behind.
                target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The early returns still pass through the outer finally, which closes the input
                // and disconnects.
                if (target == null) return;
                OutputStream out = resolver.openOutputStream(target);
                if (out == null) return;
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            if (target != null) {
                // A partly written entry is removed from the gallery.
                resolver.delete(target, null, null);
            }
        }
    }

    // ---------------------------------------------------------------- views

    /**
     * Styles a post's message by its TextColor code: "O", "G" and "BL" give 36sp bold centred
     * text in colorPrimary, green and link colour; anything else plain black 18sp.
     */
    public static void ChangeViewInfo(TextView view, String textColor, Activity activity, boolean flag) {
        // Null is treated as "B", which takes the default branch. All matching ignores case.
        if (textColor == null) textColor = "B";
        int color;
        if (textColor.equalsIgnoreCase("O")) {
            color = R.color.colorPrimary;
        } else if (textColor.equalsIgnoreCase("G")) {
            color = R.color.green;
        } else if (textColor.equalsIgnoreCase("BL")) {
            color = R.color.link;
        } else {
            // The two branches set the same five properties (size, weight, colour, alignment and
            // padding), so a reused view never keeps the previous post's style.
            view.setTextSize(18);
            view.setTypeface(null, Typeface.NORMAL);
            view.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
            view.setGravity(Gravity.LEFT);
            view.setPadding(0, 0, 0, 0);
            return;
        }
        view.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), color));
        view.setTextSize(36);
        view.setTypeface(null, Typeface.BOLD);
        view.setGravity(Gravity.CENTER);
        // Padding is in pixels: 20 above and 20 below.
        view.setPadding(0, 20, 0, 20);
    }

    /**
     * Fills the asset views registered on the ad view and registers the ad with it. Views for
     * assets the ad lacks are hidden.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is optional, and only views registered on adView are filled. The casts
        // require TextView, ImageView and RatingBar views.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                // INVISIBLE keeps the view's space in the layout; the icon below uses GONE, which
                // collapses it.
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        if (adView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }
        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }
        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }
        // Registers the ad with the view after all the asset views have been filled.
        adView.setNativeAd(nativeAd);
    }

    public static void hideKeyboardwithoutPopulate(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to a new view, which is not attached to any window, when nothing has
            // focus, so getWindowToken is not called on null.
            view = new View(activity);
        }
        // A null manager skips the hide.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- server requests

    /**
     * Asks the server to push a message to one user; url is the ready users/_ID_/message address.
     */
    public static void SendPushNotification(String url, final String message, final String notificationType) {
        // user_id is the signed-in sender; the recipient is part of url.
        final Users user = AppController.getInstance().getPrefManager().getUser();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(user.getUserID()));
        params.put("message", message);
        params.put("notification_type", notificationType);
        PostToServer(url, params, user);
    }

    /**
     * Asks the server to push a message to every user of a post code and country.
     */
    public static void SendAllUserPushNotification(String title, String message, String postCode, String countryCode) {
        final Users user = AppController.getInstance().getPrefManager().getUser();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(user.getUserID()));
        params.put("title", title);
        params.put("message", message);
        params.put("post_code", postCode);
        params.put("country_code", countryCode);
        PostToServer(Config.SendAllUsersPushNotification, params, user);
    }

    /**
     * Asks the server to push a new family post to the members of that family group.
     */
    public static void SendFamilyPushNotification(int feedId, int messageType, int familyType) {
        final Users user = AppController.getInstance().getPrefManager().getUser();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(user.getUserID()));
        params.put("feed_id", String.valueOf(feedId));
        params.put("message_type", String.valueOf(messageType));
        params.put("family_type", String.valueOf(familyType));
        PostToServer(Config.SendFamilyPushNotification, params, user);
    }

    /**
     * Tells the server the signed-in user's online status ("1" online).
     */
    public static void UpdateUserOnline(String status) {
        final Users user = AppController.getInstance().getPrefManager().getUser();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(user.getUserID()));
        params.put("status", status);
        PostToServer(Config.UpdateUserOnline, params, user);
    }

    /**
     * Form POST with the standard headers; the {"error":bool} reply is not acted on. Sent once
     * (no retry), so a push is not delivered twice.
     */
    private static void PostToServer(String url, final Map<String, String> params, final Users user) {
        // Builds a form POST whose body is params and whose reply is read as text.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Reads the error flag without acting on it; a reply that is not JSON is only
                    // logged.
                    jObject.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network and HTTP errors are dropped without notice.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                // Uses the APIKey of the user object passed in when the request was built.
                headers.put("Authorization", user.getAPIKey());
                return headers;
            }
        };
        // The first argument is the timeout in milliseconds; the second is the retry count.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued asynchronously, so the calling sender returns before the server answers.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
