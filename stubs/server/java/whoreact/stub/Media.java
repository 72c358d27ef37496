// Stand-in for the app's media servers (test support): serves uploaded and seeded files at the URLs the app builds.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * media/images/<uid>/<name> (also the "300X300." thumbnail name), media/audio/<uid>/<name> (originals),
 * media/videos/<uid>/<base>/<base>.m3u8 (a one-segment playlist over the original) and <base>-00001.jpg (the cover).
 */
final class Media {
    private Media() {
    }

    static Reply serve(Store st, Req r) {
        String uid = r.seg(2), name = r.seg(r.segs.length - 1);
        byte[] data = null;
        if (r.is("media", "images", "*", "*")) {
            String plain = name.replace("300X300.", ".");
            for (String key : new String[]{"images/" + uid + "/" + name, "images/" + uid + "/" + plain, "audio/" + uid + "/" + plain})
                if (data == null) data = st.media.get(key);
        } else if (r.is("media", "audio", "*", "*")) {
            data = st.media.get("audio/" + uid + "/" + name);
        } else if (r.is("media", "videos", "*", "*", "*")) {
            String base = r.seg(3);
            if (name.equals(base + "-00001.jpg")) data = st.media.get("posters/" + uid + "/" + base);
            else if (name.equals(base + ".m3u8")) {
                String original = original(st, uid, base);
                if (original != null) {
                    String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
                            + st.baseUrl + "media/audio/" + uid + "/" + original + "\n#EXT-X-ENDLIST\n";
                    return Reply.raw(m3u8.getBytes(StandardCharsets.UTF_8), "application/x-mpegURL");
                }
            }
        }
        if (data == null) return Reply.of(404, J.err("File not found"));
        return Reply.raw(data, type(name));
    }

    private static String original(Store st, String uid, String base) {
        for (Map.Entry<String, byte[]> e : st.media.entrySet()) {
            String key = e.getKey(), prefix = "audio/" + uid + "/";
            if (key.startsWith(prefix) && Store.baseName(key.substring(prefix.length())).equals(base)) return key.substring(prefix.length());
        }
        return null;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "3gp": return "audio/3gpp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            default: return "application/octet-stream";
        }
    }
}
