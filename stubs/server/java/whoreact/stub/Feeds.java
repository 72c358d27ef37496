// Stand-in for the app's REST server (test support): feed lists, single posts, posting, reactions, shares, reviews, photos.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;
import whoreact.stub.StubServer.Upload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Feeds {
    private static final int PAGE = 10;

    private Feeds() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("Feeds", "Group", "*")) return group(st, r, r.segInt(2));
        if (r.is("Feeds", "Search")) {
            List<Store.Share> list = new ArrayList<>();
            String q = r.s("search").toLowerCase();
            for (Store.Share a : st.shares) {
                Store.Post p = st.post(a.postId);
                if (a.reactType.isEmpty() && st.visible(a, r.me())
                        && (p.message.toLowerCase().contains(q) || st.user(p.userId).name().toLowerCase().contains(q))) list.add(a);
            }
            return feeds(st, r, st.pageByFeedId(list, r.i("ctg_id"), PAGE));
        }
        if (r.is("Feeds", "User", "*")) {
            List<Store.Share> list = new ArrayList<>();
            for (Store.Share a : st.shares) if (a.userId == r.segInt(2) && st.visible(a, r.me())) list.add(a);
            return feeds(st, r, st.pageByFeedId(list, r.i("index"), PAGE));
        }
        if (r.is("Feeds", "UserReacted", "*")) return reacted(st, r, r.seg(2));
        if (r.is("Feeds", "Journal")) {
            List<Store.Share> list = new ArrayList<>();
            String from = day(r.s("star_date")), to = day(r.s("end_date"));
            for (Store.Share a : st.shares) {
                String d = a.timeStamp.length() >= 10 ? a.timeStamp.substring(0, 10) : a.timeStamp;
                if (a.groupId == 5 && a.reactType.isEmpty() && a.userId == r.me() && st.visible(a, r.me())
                        && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) list.add(a);
            }
            return feeds(st, r, st.pageByFeedId(list, 0, Integer.MAX_VALUE));
        }
        if (r.is("Feeds", "Add")) return add(st, r);
        if (r.is("Feed", "Delete")) return delete(st, r);
        if (r.is("Feed", "Hide")) {
            Store.Post p = st.post(r.i("feed_id"));
            if (p == null) return Reply.ok(J.err("Post not found"));
            p.hiddenBy.add(r.me());
            return Reply.ok(J.ok());
        }
        if (r.is("Feed", "*") || r.is("Notification", "Feed", "*")) {
            Store.Share a = st.original(r.segInt(r.segs.length - 1));
            if (a == null || !st.visible(a, r.viewer.id)) return Reply.ok(J.err("Post not found"));
            return Reply.ok(J.o("error", false, "feeds", st.feedJson(a, r.viewer.id)));
        }
        if (r.is("Feeds", "Review")) return review(st, r);
        if (r.is("User", "ViewFeed")) {
            Store.Post p = st.post(r.i("feed_id"));
            if (p != null) p.views.add(r.me());
            return Reply.ok(J.ok());
        }
        if (r.is("UserInteract")) return interact(st, r);
        if (r.is("ShareFeed")) return share(st, r);
        if (r.is("GetUserReacted")) {
            Store.Post p = st.post(r.i("comm_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            if (p != null)
                for (int id : r.s("type").equals("NoThank") ? p.noThanks : p.thanks) out.add(st.personCounts(st.user(id), r.me()));
            return Reply.ok(J.o("error", false, "UserReacted", out));
        }
        if (r.is("ExploreFile", "User", "*")) return exploreFiles(st, r, r.segInt(2));
        if (r.is("Photo", "User", "*") || r.is("Photo", "Journal")) return photos(st, r);
        return null;
    }

    private static String day(String ymd) {
        String[] p = ymd.split("-");
        if (p.length < 3) return ymd;
        return String.format("%04d-%02d-%02d", J.toInt(p[0]), J.toInt(p[1]), J.toInt(p[2]));
    }

    private static Reply feeds(Store st, Req r, List<Store.Share> page) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Share a : page) out.add(st.feedJson(a, r.me()));
        return Reply.ok(J.o("error", false, "feeds", out));
    }

    private static boolean sameText(String a, String b) {
        return a != null && b != null && !a.isEmpty() && a.equalsIgnoreCase(b);
    }

    /** Feeds/Group/_ID_: wall (1 Community by area, 2 Friend, 3 Family, 4 Ethnicity, 5 Journal, 6 Everyone) and explore. */
    private static Reply group(Store st, Req r, int g) {
        int v = r.me();
        String pc = r.s("post_code"), cc = r.s("country_code"), search = r.s("search").toLowerCase();
        int category = r.i("categoryID"), clan = r.i("clan_id"), filter = r.i("filter_type");
        boolean explore = r.s("isExplore").equals("1");
        List<Store.Share> list = new ArrayList<>();
        for (Store.Share a : st.shares) {
            if (a.groupId != g || !st.visible(a, v)) continue;
            Store.Post p = st.post(a.postId);
            if (g == 1 && !(pc.isEmpty() || sameText(pc, a.postCode) || sameText(pc, a.city))) continue;
            if (g == 1 && !cc.isEmpty() && !a.countryCode.isEmpty() && !cc.equalsIgnoreCase(a.countryCode)) continue;
            if (g == 4 && clan > 0 && a.clanId != clan) continue;
            if ((g == 2 || g == 3) && filter > 0 && a.userId != v) {
                if (g == 2 && filter == 3 ? !st.has(v, a.userId, "follow") : !inGroup(st, v, a.userId, g == 2 ? "friend" : "family", filter)) continue;
            }
            if (category > 0 && p.categoryId != category) continue;
            if (!search.isEmpty() && !p.message.toLowerCase().contains(search)) continue;
            if (explore && exploreFiles(p, r.s("fileType")).isEmpty()) continue;
            list.add(a);
        }
        List<Store.Share> page = st.pageByFeedId(list, r.i("ctg_id"), PAGE);
        if (!explore) return feeds(st, r, page);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Share a : page) {
            Store.Post p = st.post(a.postId);
            Store.User u = st.user(p.userId);
            List<Map<String, Object>> images = new ArrayList<>();
            for (Store.PFile f : exploreFiles(p, r.s("fileType")))
                images.add(J.o("FileID", f.id, "FileName", f.name, "FileType", f.type, "Thumbnail", J.orNull(f.thumbnail), "FeedID", null));
            out.add(J.o("CTGID", a.id, "ID", p.id, "UserID", p.userId, "ReactType", a.reactType,
                    "UseThanks", p.thanks.contains(v) ? 1 : 0, "Save", p.saves.contains(v) ? 1 : 0, "ClanID", a.clanId,
                    "GroupID", a.groupId, "FamilyType", a.familyType, "RangeNumber", 1, "ProfileImage", J.orNull(u.profileImage),
                    "UseNoThanks", p.noThanks.contains(v) ? 1 : 0, "SystemUserID", J.orNull(u.facebookUserId),
                    "FollowersCount", st.has(v, u.id, "follow") ? 1 : 0, "Image", images));
        }
        return Reply.ok(J.o("error", false, "feeds", out));
    }

    private static boolean inGroup(Store st, int v, int other, String kind, int group) {
        Store.Rel x = st.linked(v, other, kind);
        return x != null && x.group == group;
    }

    /** Explore file type "1" = images and GIFs, "2" = video and audio. */
    private static List<Store.PFile> exploreFiles(Store.Post p, String fileType) {
        List<String> types = fileType.equals("2") ? Arrays.asList("2", "3") : fileType.equals("1") ? Arrays.asList("1", "4") : Arrays.asList(fileType);
        List<Store.PFile> out = new ArrayList<>();
        for (Store.PFile f : p.files) if (types.contains(f.type)) out.add(f);
        return out;
    }

    /** Feeds/UserReacted/_type_: the viewer's Save, Thank, NoThank, Comments, Shared lists; Reviews = reported posts (user type 2). */
    private static Reply reacted(Store st, Req r, String type) {
        int v = r.me();
        List<Store.Share> list = new ArrayList<>();
        for (Store.Share a : st.shares) {
            Store.Post p = st.post(a.postId);
            if (p == null || (!type.equalsIgnoreCase("Reviews") && !st.visible(a, v))) continue;
            boolean in;
            if (type.equalsIgnoreCase("Shared")) in = a.userId == v && a.reactType.equalsIgnoreCase("Shared");
            else if (!a.reactType.isEmpty()) in = false;
            else if (type.equalsIgnoreCase("Save")) in = p.saves.contains(v);
            else if (type.equalsIgnoreCase("Thank")) in = p.thanks.contains(v);
            else if (type.equalsIgnoreCase("NoThank")) in = p.noThanks.contains(v);
            else if (type.equalsIgnoreCase("Comments")) {
                in = false;
                for (Store.Comment c : st.comments) if (c.postId == p.id && c.userId == v) in = true;
            } else if (type.equalsIgnoreCase("Reviews")) {
                in = false;
                if (st.user(v).userType == 2) for (Store.Report x : st.reports) if (x.feedId == p.id && !x.reviewed) in = true;
            } else in = false;
            if (in) list.add(a);
        }
        return feeds(st, r, st.pageByFeedId(list, r.i("ctg_id"), PAGE));
    }

    /** Feeds/Add (multipart): new post, or edit of post feed_id (image_delete_id = comma list of file ids). Replies 201; 404 for an edit of a post that is gone. */
    private static Reply add(Store st, Req r) {
        int uid = r.me();
        if (st.user(uid) == null || uid != r.viewer.id) return Reply.of(400, J.err("Invalid user"));
        Store.Post p = r.i("feed_id") > 0 ? st.post(r.i("feed_id")) : null;
        if (r.i("feed_id") > 0 && p == null) return Reply.of(404, J.err("Post not found"));
        boolean edit = p != null;
        if (edit && p.userId != uid) return Reply.of(403, J.err("Not your post"));
        if (!edit) {
            p = new Store.Post();
            p.id = st.newId();
            p.userId = uid;
            p.timeStamp = Store.now();
            p.groupId = r.i("group_id") > 0 ? r.i("group_id") : 6;
            p.familyType = r.i("family_type");
            p.clanId = r.i("clan_id");
            p.postCode = r.s("postCode");
            p.city = r.s("city");
            p.state = r.s("state");
            p.country = r.s("country");
            p.countryCode = r.s("country_code");
        }
        if (r.i("category_id") > 0) p.categoryId = r.i("category_id");
        p.message = r.s("message");
        p.title = r.s("title");
        p.textColor = r.s("text_color").isEmpty() ? "B" : r.s("text_color");
        p.link = r.s("link");
        p.linkTitle = r.s("link_tittle");
        p.linkDescription = r.s("link_description");
        p.linkImage = r.s("link_image_video");
        p.mapLatitude = r.d("map_latitude");
        p.mapLongitude = r.d("map_longitude");
        for (String id : r.s("image_delete_id").split(",")) p.files.removeIf(f -> f.id == J.toInt(id) && !id.isEmpty());
        String type = r.s("file_type").isEmpty() ? "1" : r.s("file_type");
        for (int i = 0; r.files.containsKey("uploadedfile" + i); i++) {
            Upload cover = r.files.get("uploadedfileCover" + i);
            Store.PFile f = new Store.PFile();
            f.id = st.newId();
            f.type = type;
            f.name = st.storeUpload(uid, type, r.files.get("uploadedfile" + i), cover);
            f.thumbnail = cover == null ? "" : Store.safeName(cover.fileName);
            p.files.add(f);
        }
        if (!edit) {
            st.posts.add(p);
            Store.Share a = Store.Share.of(p);
            a.id = st.newFeedId();
            st.shares.add(a);
        }
        return Reply.of(201, J.o("error", false, "feed_id", p.id));
    }

    /** Feed/Delete: unshare "1" removes the caller's appearance feed_to_group_id; otherwise the author deletes the post. */
    private static Reply delete(Store st, Req r) {
        int uid = r.me();
        Store.Post p = st.post(r.i("feed_id"));
        if (p == null) return Reply.ok(J.err("Post not found"));
        if (r.s("unshare").equals("1")) {
            Store.Share a = st.share(r.i("feed_to_group_id"));
            if (a == null || a.userId != uid || a.reactType.isEmpty()) return Reply.ok(J.err("Share not found"));
            st.shares.remove(a);
            return Reply.ok(J.ok());
        }
        if (p.userId != uid) return Reply.ok(J.err("Not your post"));
        st.posts.remove(p);
        st.shares.removeIf(a -> a.postId == p.id);
        st.comments.removeIf(c -> c.postId == p.id);
        st.notices.removeIf(n -> n.feedId == p.id);
        return Reply.ok(J.ok());
    }

    /** Feeds/Review (user type 2): 1 approve post, 2 approve profile, 3 remove profile image, 4 remove background. */
    private static Reply review(Store st, Req r) {
        if (st.user(r.me()) == null || st.user(r.me()).userType != 2) return Reply.ok(J.err("Not a reviewer"));
        int type = r.i("type");
        Store.User target = st.user(r.i("user_profile_id"));
        if (type == 1) {
            for (Store.Report x : st.reports) if (x.feedId == r.i("feed_id")) x.reviewed = true;
        } else if (type == 2) {
            for (Store.Report x : st.reports) if (x.feedId == 0 && x.profileUserId == r.i("user_profile_id")) x.reviewed = true;
        } else if (target != null && type == 3) {
            target.profileImage = "";
        } else if (target != null && type == 4) {
            target.backgroundImage = "";
        } else return Reply.ok(J.err("Unknown review"));
        return Reply.ok(J.ok());
    }

    /** UserInteract: toggles Thank / NoThank / Save; Count is +1 when set, -1 when taken back. */
    private static Reply interact(Store st, Req r) {
        Store.Post p = st.post(r.i("comm_id"));
        int uid = r.me();
        String type = r.s("type");
        if (p == null) return Reply.ok(J.o("error", true, "Count", 0));
        java.util.Set<Integer> set = type.equals("Thank") ? p.thanks : type.equals("NoThank") ? p.noThanks : type.equals("Save") ? p.saves : null;
        if (set == null) return Reply.ok(J.o("error", true, "Count", 0));
        int count;
        if (set.remove(uid)) {
            count = -1;
            st.notices.removeIf(n -> n.fromUserId == uid && n.feedId == p.id && n.type.equals(type));
        } else {
            set.add(uid);
            count = 1;
            if (!type.equals("Save")) st.notice(p.userId, uid, type, p.id, p.userId);
        }
        return Reply.ok(J.o("error", false, "Count", count));
    }

    /** ShareFeed: a new appearance in group_id; the same post shared twice by the same user (same react type) gets 403. */
    private static Reply share(Store st, Req r) {
        Store.Post p = st.post(r.i("comm_id"));
        int uid = r.me();
        if (p == null) return Reply.ok(J.err("Post not found"));
        String react = r.s("react_type").isEmpty() ? "Shared" : r.s("react_type");
        for (Store.Share a : st.shares)
            if (a.postId == p.id && a.userId == uid && a.reactType.equalsIgnoreCase(react)) return Reply.of(403, J.err("multiple share"));
        Store.Share a = new Store.Share();
        a.id = st.newFeedId();
        a.postId = p.id;
        a.userId = uid;
        a.groupId = r.i("group_id") > 0 ? r.i("group_id") : p.groupId;
        a.familyType = r.i("family_type");
        a.clanId = r.i("clan_id");
        a.reactType = react;
        a.timeStamp = Store.now();
        a.postCode = r.s("postCode");
        a.city = r.s("city");
        a.state = r.s("state");
        a.countryCode = r.s("country_code");
        st.shares.add(a);
        if (react.equalsIgnoreCase("Shared")) st.notice(p.userId, uid, "Shared", p.id, p.userId);
        return Reply.ok(J.ok());
    }

    /** ExploreFile/User/_UserID_: that user's files of the row's type, 10 per page (pages 0 and 1 are both the first). */
    private static Reply exploreFiles(Store st, Req r, int owner) {
        int v = r.me();
        List<Map<String, Object>> all = new ArrayList<>();
        List<Store.Share> list = new ArrayList<>();
        for (Store.Share a : st.shares) if (a.reactType.isEmpty() && a.userId == owner && st.visible(a, v)) list.add(a);
        for (Store.Share a : st.pageByFeedId(list, 0, Integer.MAX_VALUE)) {
            Store.Post p = st.post(a.postId);
            String t = r.s("fileType");
            for (Store.PFile f : exploreFiles(p, t.equals("4") ? "1" : t.equals("3") ? "2" : t))
                all.add(J.o("UserID", p.userId, "FeedID", p.id, "CTGID", a.id, "UseThanks", p.thanks.contains(v) ? 1 : 0,
                        "Save", p.saves.contains(v) ? 1 : 0, "ClanID", a.clanId, "GroupID", a.groupId, "FamilyType", a.familyType,
                        "FileID", f.id, "FileName", f.name, "FileType", f.type));
        }
        return Reply.ok(J.o("error", false, "files", J.page(all, Math.max(r.i("page") - 1, 0), PAGE)));
    }

    /** Photo/User/_ID_ (files of that user's posts the viewer may see) and Photo/Journal (the viewer's journal files). */
    private static Reply photos(Store st, Req r) {
        int v = r.me();
        boolean journal = r.is("Photo", "Journal");
        int owner = journal ? v : r.segInt(2);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Store.Share> list = new ArrayList<>();
        for (Store.Share a : st.shares)
            if (a.reactType.isEmpty() && a.userId == owner && (a.groupId == 5) == journal && st.visible(a, v)) list.add(a);
        for (Store.Share a : st.pageByFeedId(list, 0, Integer.MAX_VALUE))
            for (Store.PFile f : st.post(a.postId).files)
                all.add(J.o("ID", f.id, "Image", f.name, "Type", f.type, "UserID", String.valueOf(owner), "Thumbnail", J.orNull(f.thumbnail)));
        int size = r.i("page_size") > 0 ? r.i("page_size") : 100;
        return Reply.ok(J.o("error", false, "photo", J.page(all, r.i("page"), size)));
    }
}
