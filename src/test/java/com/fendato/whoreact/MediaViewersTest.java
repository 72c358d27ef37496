/*
 * Robolectric tests that media in a post and its comments open the right viewer. Dave creates the
 * content over HTTP with CommentsTest.multipart. CommentsTest.open then shows the comments screen,
 * whose list counts the post as a row before its comments. Each test waits for the rows, clicks a
 * media view and checks the started intent's class and extras. Where an extra holds a URL, fetch
 * asserts the server serves it, and the viewer activity is built from the intent to show it
 * starts.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.DisplayImageViewActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    private String aliceKey;
    private String daveKey;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        // signIn returns the Users object for alice, while dave's key is read from the raw login
        // answer; dave writes the posts and comments below.
        aliceKey = TestServer.signIn("alice@example.com", "alice123").getAPIKey();
        daveKey = TestServer.login("dave@example.com", "dave123").getJSONObject("user").getString("APIKey");
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void playsAPostsAudioAndACommentsVideo() throws Exception {
        // feed_id 0 asks Feeds/Add for a new post in group 6 with an mp3 and a cover image under
        // file_type 3; the answer's feed_id is the new post's id.
        int post = new JSONObject(CommentsTest.multipart("Feeds/Add", daveKey, "feed_id", "0", "group_id", "6", "message", "My song",
                "file_type", "3", "uploadedfile0", "song.mp3", "uploadedfileCover0", "song.png")).getInt("feed_id");
        // comm_id names the post being commented on; the comment carries an mp4 under file_type 2.
        CommentsTest.multipart("Comments/Add", daveKey, "comm_id", String.valueOf(post), "message", "Clip", "file_type", "2", "uploadedfile0", "clip.mp4");
        CommentActivity screen = CommentsTest.open(post);
        ListView list = screen.findViewById(R.id.list);
        // Two rows mean both the post (row 0) and its comment (row 1) are loaded.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 2);

        CommentsTest.row(list, 0).findViewById(R.id.feedImage1).performClick();
        Intent song = shadowOf(screen).getNextStartedActivity();
        // The media path is the server's video root, then 4/, then a folder named after the file's
        // base name holding a .m3u8 playlist, so song.mp3 becomes 4/song/song.m3u8.
        assertEquals(Config.APP_SERVER_VIDEO_URL + "4/song/song.m3u8", song.getStringExtra("url"));
        assertEquals(Config.APP_SERVER_IMAGE_URL + "4/song.png", song.getStringExtra("cover"));
        CommentsTest.row(list, 1).findViewById(R.id.CommentImage1).performClick();
        Intent clip = shadowOf(screen).getNextStartedActivity();
        assertEquals(Config.APP_SERVER_VIDEO_URL + "4/clip/clip.m3u8", clip.getStringExtra("url"));
        for (Intent played : new Intent[]{song, clip}) {
            assertEquals(VideoActivity.class.getName(), played.getComponent().getClassName());
            // #EXTM3U opens every M3U playlist, so each played URL must serve a playlist, not the
            // raw upload.
            assertTrue(fetch(played.getStringExtra("url")).startsWith("#EXTM3U"));
            assertNotNull(Robolectric.buildActivity(VideoActivity.class, played).setup().get());
        }
        // The body is not needed; fetch's status assertion checks that the cover is served.
        fetch(song.getStringExtra("cover"));
    }

    @Test
    public void showsACommentsPictureFullScreen() throws Exception {
        CommentsTest.multipart("Comments/Add", daveKey, "comm_id", "1", "message", "Look", "file_type", "1", "uploadedfile0", "look.png");
        CommentActivity screen = CommentsTest.open(1);
        ListView list = screen.findViewById(R.id.list);
        // The list counts the post row plus its comments; the new comment is expected at row 1,
        // right under the post.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 4);
        CommentsTest.row(list, 1).findViewById(R.id.CommentImage1).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayImageViewActivity.class.getName(), shown.getComponent().getClassName());
        // The extra key is matched exactly as written, since that is the key the intent carries.
        assertEquals(Config.APP_SERVER_IMAGE_URL + "4/look.png", shown.getStringExtra("imageURl"));
        fetch(shown.getStringExtra("imageURl"));
        assertNotNull(Robolectric.buildActivity(DisplayImageViewActivity.class, shown).setup().get().findViewById(R.id.image_preview));
    }

    @Test
    public void pagesThroughAPostsPicturesFromTheTappedOne() throws Exception {
        // Three pictures in one post, so the slideshow has three pages.
        int post = new JSONObject(CommentsTest.multipart("Feeds/Add", daveKey, "feed_id", "0", "group_id", "6", "message", "Three",
                "file_type", "1", "uploadedfile0", "a.png", "uploadedfile1", "b.png", "uploadedfile2", "c.png")).getInt("feed_id");
        CommentActivity screen = CommentsTest.open(post);
        ListView list = screen.findViewById(R.id.list);
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        // feedImage3 is the third picture, so the pager must open on index 2.
        CommentsTest.row(list, 0).findViewById(R.id.feedImage3).performClick();
        // Idling the main looper commits the dialog fragment's transaction; before that,
        // findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowDialogFragment slides = (SlideShowDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("slideshow");
        ViewPager pager = slides.getView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void opensAPostsLinkAndItsYouTubeVideo() throws Exception {
        // Post 8 comes from the seed with a link and a YouTube video, so no setup is needed.
        CommentActivity screen = CommentsTest.open(8);
        ListView list = screen.findViewById(R.id.list);
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        CommentsTest.row(list, 0).findViewById(R.id.linearLayoutLinkDetail).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebBrowserViewActivity.class.getName(), link.getComponent().getClassName());
        WebBrowserViewActivity browser = Robolectric.buildActivity(WebBrowserViewActivity.class, link).setup().get();
        // The shadow WebView records the last URL it was told to load, which must be the post's
        // link.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // The same post row holds both the link detail and the YouTube thumbnail.
        CommentsTest.row(list, 0).findViewById(R.id.youtube_thumbnail).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(YouTubeFullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("YoutubeID"));
        assertNotNull(Robolectric.buildActivity(YouTubeFullScreenActivity.class, video).setup().get());
    }

    /** What the stub's media server answers for a URL (fails when it has nothing there). */
    private static String fetch(String url) throws Exception {
        // Any status other than 200 fails the test, and the URL is the assertion's message so the
        // failing address is named.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // ISO-8859-1 maps every byte to one char, so binary bodies such as images decode
            // without error.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
