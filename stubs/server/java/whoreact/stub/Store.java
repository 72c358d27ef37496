// Stand-in for the app's REST server (test support): the in-memory data, loaded from the seed JSON.
package whoreact.stub;

import com.google.gson.Gson;
import whoreact.stub.StubServer.J;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/** All server state. Field names of the nested classes are the seed's JSON keys (see README.md). */
final class Store {
    static final class User {
        int id, age, nationalityType, clanId, relationshipId, userType = 1;
        String email = "", password = "", firstName = "", lastName = "", profileImage = "", backgroundImage = "",
                description = "", relationship = "", postCode = "", countryCode = "", country = "", city = "",
                states = "", gender = "", facebookUserId = "", createdDate = "2024-01-01 00:00:00";
        boolean online;
        transient String apiKey;

        String name() {
            return firstName + " " + lastName;
        }
    }

    /** Directed relation from -> to. kind: friend, family, interest (requests; accepted pairs hold both directions with
     *  each side's group id), follow, favorite, interestMark (dating marks), block. */
    static final class Rel {
        int from, to, group, toGroup;
        String kind = "";
        boolean accepted = true;
        String date = "2024-01-01 00:00:00";
    }

    static final class PFile {
        int id;
        String type = "1", name = "", thumbnail = "";
    }

    static final class Post {
        int id, userId, categoryId = 1, groupId = 6, familyType, clanId;
        String message = "", timeStamp = "", title = "", textColor = "B", link = "", linkTitle = "", linkDescription = "",
                linkImage = "", postCode = "", city = "", state = "", countryCode = "", country = "";
        double mapLatitude, mapLongitude;
        List<PFile> files = new ArrayList<>();
        Set<Integer> thanks = new LinkedHashSet<>(), noThanks = new LinkedHashSet<>(), saves = new LinkedHashSet<>(),
                views = new LinkedHashSet<>(), hiddenBy = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>(); // seed only
    }

    /** One appearance of a post in a group (FeedID): the original posting or a share. */
    static final class Share {
        int id, postId, userId, groupId, familyType, clanId;
        String reactType = "", timeStamp = "", postCode = "", city = "", state = "", countryCode = "";

        /** The post's own entry in the feeds: its author, audience, time and place (the id is given by the caller). */
        static Share of(Post p) {
            Share s = new Share();
            s.postId = p.id;
            s.userId = p.userId;
            s.groupId = p.groupId;
            s.familyType = p.familyType;
            s.clanId = p.clanId;
            s.timeStamp = p.timeStamp;
            s.postCode = p.postCode;
            s.city = p.city;
            s.state = p.state;
            s.countryCode = p.countryCode;
            return s;
        }
    }

    static final class Comment {
        int id, postId, userId;
        String message = "", date = "";
        PFile file;
    }

    static final class Report {
        int id, userId, feedId, profileUserId, reasonId;
        boolean reviewed;
    }

    static final class Notice {
        int id, toUserId, fromUserId, feedId, postUserId;
        String type = "", date = "";
        boolean isNew = true;
    }

    /** A friend (option 1) or family (option 2) sub-group; userId 0 = built in. */
    static final class Option {
        int id, userId, option;
        String type = "";
    }

    static final class Room {
        int id, ownerId;
        String name = "";
        List<Integer> members = new ArrayList<>();
        Set<Integer> hiddenFor = new LinkedHashSet<>();
        Map<Integer, Integer> lastRead = new HashMap<>();
    }

    static final class Msg {
        int id, roomId, userId;
        String message = "", date = "", image = "", fileType = "";
        double latitude, longitude;
        Set<Integer> deletedFor = new LinkedHashSet<>();
    }

    /** Education (experience=false) or experience entry. */
    static final class Edu {
        int id, userId;
        boolean experience;
        String school = "", degree = "", fieldOfStudy = "", title = "", company = "", description = "", startDate = "",
                endDate = "", createdDate = "", updatedDate = "";
    }

    static final class Category {
        int id;
        String type = "";
    }

    static final class Country {
        int id;
        String name = "", alpha2Code = "", alpha3Code = "", region = "", subregion = "";
    }

    static final class Nationality {
        int id;
        String nationality = "";
    }

    static final class Clan {
        int id;
        String name = "";
    }

    static final class PostCode {
        String countryCode = "", postCode = "", city = "", state = "", country = "", formatted = "";
    }

    static final class Article {
        String author = "", title = "", description = "", url = "", urlToImage = "", publishedAt = "";
    }

    /** Shape of the seed file. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Rel> relations = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Share> shares = new ArrayList<>();
        List<Edu> education = new ArrayList<>();
        List<Option> options = new ArrayList<>();
        Map<String, List<Category>> categories = new LinkedHashMap<>();
        List<Country> countries = new ArrayList<>();
        List<Nationality> nationalities = new ArrayList<>();
        List<Clan> clans = new ArrayList<>();
        List<PostCode> postcodes = new ArrayList<>();
        Map<String, List<Article>> news = new LinkedHashMap<>();
        Map<String, String> media = new LinkedHashMap<>();
    }

    private final Path seedPath;
    String baseUrl = "";
    Seed seed;
    List<User> users;
    List<Rel> rels;
    List<Post> posts;
    List<Share> shares;
    List<Comment> comments;
    List<Report> reports;
    List<Notice> notices;
    List<Option> options;
    List<Room> rooms;
    List<Msg> msgs;
    List<Edu> edus;
    /** Stored media by key: images/<uid>/<name>, audio/<uid>/<name> (originals), posters/<uid>/<base>. */
    Map<String, byte[]> media;
    Map<Integer, List<Map<String, Object>>> pushes;
    private int nextId;

    Store(Path seedPath) throws IOException {
        this.seedPath = seedPath;
        load();
    }

    void load() throws IOException {
        seed = new Gson().fromJson(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8), Seed.class);
        users = seed.users;
        rels = new ArrayList<>();
        posts = seed.posts;
        shares = new ArrayList<>();
        comments = new ArrayList<>();
        reports = new ArrayList<>();
        notices = new ArrayList<>();
        options = seed.options;
        rooms = new ArrayList<>();
        msgs = new ArrayList<>();
        edus = seed.education;
        media = new HashMap<>();
        pushes = new HashMap<>();
        nextId = 1000;
        for (User u : users) u.apiKey = UUID.nameUUIDFromBytes(("whoreact-" + u.id + "-" + u.email).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        for (Rel r : seed.relations) {
            rels.add(r);
            if (r.accepted && (r.kind.equals("friend") || r.kind.equals("family") || r.kind.equals("interest")))
                rels.add(rel(r.to, r.from, r.kind, r.toGroup, true));
        }
        // FeedIDs follow time: originals and seeded shares are numbered in timestamp order.
        List<Share> all = new ArrayList<>(seed.shares);
        for (Post p : posts) {
            all.add(Share.of(p));
            for (Comment c : p.comments) {
                c.postId = p.id;
                comments.add(c);
            }
            p.comments = new ArrayList<>();
        }
        all.sort(Comparator.comparing((Share s) -> s.timeStamp));
        int feedId = 1;
        for (Share s : all) {
            s.id = feedId++;
            shares.add(s);
        }
        for (Map.Entry<String, String> e : seed.media.entrySet()) media.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
    }

    int newId() {
        return ++nextId;
    }

    int newFeedId() {
        int max = 0;
        for (Share s : shares) max = Math.max(max, s.id);
        return max + 1;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- lookups ----

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User byKey(String key) {
        if (key == null || key.isEmpty()) return null;
        for (User u : users) if (key.equals(u.apiKey)) return u;
        return null;
    }

    Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    Share share(int id) {
        for (Share s : shares) if (s.id == id) return s;
        return null;
    }

    /** The original appearance of a post. */
    Share original(int postId) {
        for (Share s : shares) if (s.postId == postId && s.reactType.isEmpty()) return s;
        return null;
    }

    Rel rel(int from, int to, String kind, int group, boolean accepted) {
        Rel r = new Rel();
        r.from = from;
        r.to = to;
        r.kind = kind;
        r.group = group;
        r.accepted = accepted;
        r.date = now();
        return r;
    }

    Rel find(int from, int to, String kind) {
        for (Rel r : rels) if (r.from == from && r.to == to && r.kind.equals(kind)) return r;
        return null;
    }

    /** Accepted relation from -> to of this kind, or null. */
    Rel linked(int from, int to, String kind) {
        Rel r = find(from, to, kind);
        return r != null && r.accepted ? r : null;
    }

    boolean has(int from, int to, String kind) {
        return linked(from, to, kind) != null;
    }

    boolean pending(int a, int b, String kind) {
        Rel r1 = find(a, b, kind), r2 = find(b, a, kind);
        return (r1 != null && !r1.accepted) || (r2 != null && !r2.accepted);
    }

    boolean blocked(int a, int b) {
        return has(a, b, "block") || has(b, a, "block");
    }

    int count(int userId, String kind, boolean outgoing) {
        int n = 0;
        for (Rel r : rels) if (r.accepted && r.kind.equals(kind) && (outgoing ? r.from : r.to) == userId) n++;
        return n;
    }

    String optionName(int option, int id) {
        for (Option o : options) if (o.option == option && o.id == id) return o.type;
        return "";
    }

    String categoryName(int id) {
        for (List<Category> list : seed.categories.values())
            for (Category c : list) if (c.id == id) return c.type;
        return "";
    }

    int thanks(int userId) {
        int n = 0;
        for (Post p : posts) if (p.userId == userId) n += p.thanks.size();
        return n;
    }

    int noThanks(int userId) {
        int n = 0;
        for (Post p : posts) if (p.userId == userId) n += p.noThanks.size();
        return n;
    }

    void push(int toUserId, String title, int flag, Object data) {
        pushes.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(J.o("title", title, "is_background", "false",
                "flag", String.valueOf(flag), "data", StubServer.GSON.toJson(data)));
    }

    void notice(int to, int from, String type, int feedId, int postUserId) {
        if (to == from) return;
        Notice n = new Notice();
        n.id = newId();
        n.toUserId = to;
        n.fromUserId = from;
        n.type = type;
        n.feedId = feedId;
        n.postUserId = postUserId;
        n.date = now();
        notices.add(n);
    }

    // ---- visibility ----

    /** Whether viewer v may see this appearance (group audience, hidden, blocked, deleted). */
    boolean visible(Share a, int v) {
        Post p = post(a.postId);
        if (p == null || p.hiddenBy.contains(v) || blocked(v, p.userId) || blocked(v, a.userId)) return false;
        int poster = a.userId;
        switch (a.groupId) {
            case 5:
                return p.userId == v;
            case 2: {
                if (poster == v) return true;
                Rel r = linked(poster, v, "friend");
                if (a.familyType == 3) return r != null || has(v, poster, "follow");
                return r != null && (a.familyType <= 1 || r.group == a.familyType);
            }
            case 3: {
                if (poster == v) return true;
                Rel r = linked(poster, v, "family");
                return r != null && (a.familyType <= 0 || r.group == a.familyType);
            }
            case 4: {
                User pu = user(poster), vu = user(v);
                return pu != null && vu != null && pu.nationalityType == vu.nationalityType;
            }
            default:
                return true;
        }
    }

    // ---- JSON shapes ----

    Map<String, Object> eduJson(Edu e) {
        return J.o("ID", e.id, "UserID", e.userId, "School", e.school, "Degree", e.degree, "Description", e.description,
                "StartDate", e.startDate, "EndDate", e.endDate, "UpdatedDate", e.updatedDate, "CreatedDate", e.createdDate,
                "FieldOfStudy", e.fieldOfStudy, "Title", e.title, "Company", e.company);
    }

    /** A user's education or experience entries, latest start first. */
    List<Edu> edus(int userId, boolean experience) {
        List<Edu> out = new ArrayList<>();
        for (Edu e : edus) if (e.userId == userId && e.experience == experience) out.add(e);
        out.sort(Comparator.comparing((Edu e) -> e.startDate).reversed());
        return out;
    }

    /** The whole user (model/Users field names), seen by viewer; withKey only for the signed-in user's own record. */
    Map<String, Object> userJson(User u, int viewer, boolean withKey) {
        boolean self = u.id == viewer;
        Clan clan = null;
        for (Clan c : seed.clans) if (c.id == u.clanId) clan = c;
        String nationality = "";
        for (Nationality n : seed.nationalities) if (n.id == u.nationalityType) nationality = n.nationality;
        List<Edu> ed = edus(u.id, false), ex = edus(u.id, true);
        Map<String, Object> m = J.o("UserID", u.id, "FirstName", u.firstName, "LastName", u.lastName,
                "EmailAddress", self ? u.email : "");
        if (withKey) m.put("APIKey", u.apiKey);
        m.putAll(J.o("ProfileImage", u.profileImage, "ProfileBackgroupImageName", u.backgroundImage,
                "Description", u.description, "Relationship", u.relationship, "RelationshipID", u.relationshipId,
                "PostCode", u.postCode, "CountryCode", u.countryCode, "Country", u.country, "City", u.city,
                "States", u.states, "Nationality", nationality, "NationalityType", u.nationalityType,
                "Gender", u.gender, "Age", u.age, "Type", 1, "UserType", u.userType,
                "Thanks", thanks(u.id), "NoThanks", noThanks(u.id),
                "FriendCount", self ? count(u.id, "friend", true) : (has(viewer, u.id, "friend") || pending(viewer, u.id, "friend") ? 1 : 0),
                "FamilyCount", self ? count(u.id, "family", true) : (has(viewer, u.id, "family") || pending(viewer, u.id, "family") ? 1 : 0),
                "Followers", has(u.id, viewer, "follow") ? 1 : 0, "Following", has(viewer, u.id, "follow") ? 1 : 0,
                "MyFollowers", count(u.id, "follow", false), "MyFriends", count(u.id, "friend", true),
                "MyFollowing", count(u.id, "follow", true), "IsOnline", u.online, "FacebookUserID", u.facebookUserId,
                "oClan", J.o("ID", clan == null ? 0 : clan.id, "Name", clan == null ? "" : clan.name),
                "MyEducation", ed.isEmpty() ? eduJson(new Edu()) : eduJson(ed.get(0)),
                "MyExperience", ex.isEmpty() ? eduJson(new Edu()) : eduJson(ex.get(0))));
        return m;
    }

    /** The short person record most lists share. */
    Map<String, Object> personJson(User u) {
        return J.o("FirstName", u.firstName, "LastName", u.lastName, "UserID", u.id, "ProfileImage", J.orNull(u.profileImage),
                "CreatedDate", u.createdDate, "Thanks", thanks(u.id), "NoThanks", noThanks(u.id), "Online", u.online ? 1 : 0,
                "SystemUserID", J.orNull(u.facebookUserId));
    }

    /** Person record plus the viewer-relative relation counts (FriendCount, FriendRequestCount, ...). */
    Map<String, Object> personCounts(User u, int viewer) {
        Map<String, Object> m = personJson(u);
        m.put("FriendCount", has(viewer, u.id, "friend") ? 1 : 0);
        m.put("FriendRequestCount", pending(viewer, u.id, "friend") ? 1 : 0);
        m.put("FamilyCount", has(viewer, u.id, "family") ? 1 : 0);
        m.put("FamilyRequestCount", pending(viewer, u.id, "family") ? 1 : 0);
        m.put("FollowingCount", has(viewer, u.id, "follow") ? 1 : 0);
        return m;
    }

    List<Map<String, Object>> filesJson(Post p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (PFile f : p.files) out.add(J.o("ID", f.id, "Type", f.type, "FileName", f.name, "Thumbnail", f.thumbnail));
        return out;
    }

    /** One feed item (model/Feeds field names) for appearance a, seen by viewer v. */
    Map<String, Object> feedJson(Share a, int v) {
        Post p = post(a.postId);
        User author = user(p.userId), poster = user(a.userId);
        List<String> images = new ArrayList<>();
        if (!p.linkImage.isEmpty()) images.add(p.linkImage);
        int shareCount = 0;
        for (Share s : shares) if (s.postId == p.id && s.reactType.equalsIgnoreCase("Shared")) shareCount++;
        int commentCount = 0;
        for (Comment c : comments) if (c.postId == p.id) commentCount++;
        boolean active = true;
        for (Report r : reports) if (r.feedId == p.id && !r.reviewed) active = false;
        return J.o("ID", p.id, "FeedID", a.id, "UserID", p.userId, "Name", author.name(),
                "ProfileImage", author.profileImage, "FacebookID", author.facebookUserId,
                "UserThanks", thanks(author.id), "UserNoThanks", noThanks(author.id), "Online", author.online,
                "IsFollower", has(v, author.id, "follow"), "Message", p.message, "TimeStamp", a.timeStamp,
                "Category", categoryName(p.categoryId), "CategoryID", p.categoryId, "GroupID", a.groupId,
                "FamilyType", a.familyType, "ClanID", a.clanId, "Files", filesJson(p),
                "WebInfo", J.o("Link", p.link, "Tittle", p.linkTitle, "Description", p.linkDescription, "ImageURL", images),
                "MapLatitude", p.mapLatitude, "MapLongitude", p.mapLongitude, "Thanks", p.thanks.size(),
                "UnThanks", p.noThanks.size(), "Share", shareCount, "Comments", commentCount, "SeemCount", p.views.size(),
                "UseThanks", p.thanks.contains(v) ? 1 : 0, "UseNoThanks", p.noThanks.contains(v) ? 1 : 0,
                "Saved", p.saves.contains(v), "ReactType", a.reactType, "SharedUserID", poster.id,
                "SharedUserName", poster.name(), "JournalTitle", p.title, "TextColor", p.textColor, "isActive", active,
                "RangeNumber", 1);
    }

    /** Newest first, below the load index (0 = from the top), at most size items. */
    List<Share> pageByFeedId(List<Share> list, int index, int size) {
        list.sort(Comparator.comparingInt((Share s) -> s.id).reversed());
        List<Share> out = new ArrayList<>();
        for (Share s : list) if ((index <= 0 || s.id < index) && out.size() < size) out.add(s);
        return out;
    }

    // ---- media ----

    static String baseName(String file) {
        return file.split("\\.")[0];
    }

    static String safeName(String name) {
        String n = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() ? "file" : n;
    }

    /** Stores an uploaded file of a post/comment/message type ("1"/"4" image, "2" video, "3" audio); returns its bare name. */
    String storeUpload(int userId, String type, StubServer.Upload up, StubServer.Upload cover) {
        String name = safeName(up.fileName);
        String folder = type.equals("2") || type.equals("3") ? "audio/" : "images/";
        while (media.containsKey(folder + userId + "/" + name)) name = "x" + name;
        media.put(folder + userId + "/" + name, up.data);
        if (cover != null) {
            media.put("images/" + userId + "/" + safeName(cover.fileName), cover.data);
            media.put("posters/" + userId + "/" + baseName(name), cover.data);
        }
        return name;
    }
}
