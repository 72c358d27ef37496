// Stand-in for the app's REST server (test support): people lists, friend/family/interest requests, follows, dating.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class People {
    private static final int PAGE = 2; // small, so that the few seed users fill several pages (the client pages on scroll)
    private static final String[] KINDS = {"", "friend", "family", "interest"};

    private People() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("People", "*")) return people(st, r, r.seg(1));
        if (r.is("Request", "User")) return request(st, r);
        if (r.is("Request", "Approve")) {
            int me = r.me(), other = r.i("request_user_id");
            String kind = kind(r.i("type"));
            Store.Rel req = st.find(other, me, kind);
            if (req == null || req.accepted) return Reply.ok(J.err("Request not found"));
            req.accepted = true;
            st.rels.removeIf(x -> x.from == me && x.to == other && x.kind.equals(kind));
            st.rels.add(st.rel(me, other, kind, r.i("approve_family_type"), true));
            String[] accepted = {"", "FriendAccepted", "FamilyAccepted", "LoveAccepted"};
            st.notice(other, me, accepted[Math.max(1, Math.min(3, r.i("type")))], 0, 0);
            return Reply.ok(J.ok());
        }
        if (r.is("Request", "Deny")) {
            int me = r.me(), other = r.i("request_user_id");
            String kind = kind(r.i("type"));
            boolean removed = st.rels.removeIf(x -> !x.accepted && x.kind.equals(kind)
                    && ((x.from == other && x.to == me) || (x.from == me && x.to == other)));
            return Reply.ok(removed ? J.ok() : J.err("Request not found"));
        }
        if (r.is("Friend", "Delete") || r.is("Family", "Delete")) {
            int me = r.me(), other = r.i("request_user_id");
            String kind = r.is("Friend", "Delete") ? "friend" : "family";
            boolean removed = st.rels.removeIf(x -> x.kind.equals(kind)
                    && ((x.from == other && x.to == me) || (x.from == me && x.to == other)));
            return Reply.ok(removed ? J.ok() : J.err("Not found"));
        }
        if (r.is("UpdateFriendFamilyType")) {
            Store.Rel x = st.linked(r.me(), r.i("friend_family_id"), kind(r.i("type")));
            if (x == null) return Reply.ok(J.err("Not found"));
            x.group = r.i("new_type_id");
            return Reply.ok(J.ok());
        }
        if (r.is("User", "Favorites")) {
            String kind = r.i("type") == 2 ? "interestMark" : "favorite";
            int me = r.me(), other = r.i("favorite_user_id");
            st.rels.removeIf(x -> x.from == me && x.to == other && x.kind.equals(kind));
            if (!r.s("is_delete").equals("1")) {
                if (st.user(other) == null) return Reply.ok(J.err("User not found"));
                st.rels.add(st.rel(me, other, kind, 0, true));
            }
            return Reply.ok(J.ok());
        }
        if (r.is("User", "Dating")) return dating(st, r);
        return null;
    }

    private static String kind(int type) {
        return KINDS[Math.max(1, Math.min(3, type))];
    }

    /** Request/User: user_id = target, request_user_id = me; type 1 + family_type 3 toggles following, else a pending request. */
    private static Reply request(Store st, Req r) {
        int target = r.i("user_id"), me = r.i("request_user_id") > 0 ? r.i("request_user_id") : r.viewer.id;
        if (st.user(target) == null || target == me) return Reply.ok(J.err("User not found"));
        if (r.i("type") == 1 && r.i("family_type") == 3) {
            if (!st.rels.removeIf(x -> x.from == me && x.to == target && x.kind.equals("follow")))
                st.rels.add(st.rel(me, target, "follow", 0, true));
            return Reply.ok(J.ok());
        }
        String kind = kind(r.i("type"));
        if (st.has(me, target, kind)) return Reply.ok(J.err("Already connected"));
        st.rels.removeIf(x -> x.from == me && x.to == target && x.kind.equals(kind));
        st.rels.add(st.rel(me, target, kind, r.i("family_type"), false));
        return Reply.ok(J.ok());
    }

    private static boolean like(String value, String filter) {
        return filter.isEmpty() || (value != null && value.equalsIgnoreCase(filter));
    }

    /** People/_TYPE_: Search, Community, Nationality, Clan, Friend, Family, Followers, Requested, Reviews; page from 1. */
    private static Reply people(Store st, Req r, String type) {
        int me = r.me();
        Store.User self = st.user(me);
        String search = r.s("search").toLowerCase();
        int filter = r.i("filter_type");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : st.users) {
            if (u.id == me || st.blocked(me, u.id) || !u.name().toLowerCase().contains(search)) continue;
            Map<String, Object> m = st.personCounts(u, me);
            Store.Rel friend = st.linked(me, u.id, "friend"), family = st.linked(me, u.id, "family");
            switch (type) {
                case "Search":
                    break;
                case "Community":
                    if (!like(u.postCode, r.s("post_code")) || !like(u.countryCode, r.s("country_code"))) continue;
                    break;
                case "Nationality":
                    if (self == null || u.nationalityType != self.nationalityType) continue;
                    break;
                case "Clan":
                    if (r.i("clan_id") == 0 || u.clanId != r.i("clan_id")) continue;
                    break;
                case "Friend":
                    if (friend == null || (filter > 0 && friend.group != filter)) continue;
                    m.put("FriendType", friend.group);
                    m.put("TypeDescription", st.optionName(1, friend.group));
                    break;
                case "Family":
                    if (family == null || (filter > 0 && family.group != filter)) continue;
                    m.put("FamilyType", family.group);
                    m.put("TypeDescription", st.optionName(2, family.group));
                    break;
                case "Followers":
                    if (!st.has(me, u.id, "follow") && !st.has(u.id, me, "follow")) continue;
                    // filter_type 1 = my followers, 2 = the users I follow (the client's Followers filter)
                    if ((filter == 1 && !st.has(u.id, me, "follow")) || (filter == 2 && !st.has(me, u.id, "follow"))) continue;
                    m.put("FollowersCount", st.has(u.id, me, "follow") ? 1 : 0);
                    break;
                case "Requested": {
                    Store.Rel req = null;
                    for (String k : new String[]{"friend", "family", "interest"}) {
                        Store.Rel x = st.find(u.id, me, k);
                        if (x != null && !x.accepted) req = x;
                    }
                    if (req == null) continue;
                    m.put("Type", req.kind.equals("friend") ? 1 : req.kind.equals("family") ? 2 : 3);
                    m.put("FamilyType", req.group);
                    break;
                }
                case "Reviews": {
                    boolean reported = false;
                    if (self != null && self.userType == 2)
                        for (Store.Report x : st.reports) if (x.feedId == 0 && x.profileUserId == u.id && !x.reviewed) reported = true;
                    if (!reported) continue;
                    break;
                }
                default:
                    return Reply.ok(J.err("Unknown list"));
            }
            out.add(m);
        }
        return Reply.ok(J.o("error", false, "People", J.page(out, r.i("page") - 1, PAGE)));
    }

    /** User/Dating: type 1 browse (gender, age range, ethnicity, place, search), 2 my interest marks, 3 my favourites. */
    private static Reply dating(Store st, Req r) {
        int me = r.me(), type = r.i("type"), min = r.i("mix_age"), max = r.i("max_age");
        String search = r.s("search").toLowerCase();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : st.users) {
            if (u.id == me || st.blocked(me, u.id) || !u.name().toLowerCase().contains(search)) continue;
            if (type == 2 && !st.has(me, u.id, "interestMark")) continue;
            if (type == 3 && !st.has(me, u.id, "favorite")) continue;
            if (type <= 1 && (!like(u.gender, r.s("gender")) || (min > 0 && u.age < min) || (max > 0 && u.age > max)
                    || (r.i("ethnicity_id") > 0 && u.nationalityType != r.i("ethnicity_id")) || !like(u.city, r.s("city"))
                    || !like(u.states, r.s("state")) || !like(u.countryCode, r.s("country_code")))) continue;
            out.add(J.o("FirstName", u.firstName, "LastName", u.lastName, "UserID", u.id, "Age", u.age, "City", u.city,
                    "State", u.states, "CountryCode", u.countryCode, "Thanks", st.thanks(u.id), "NoThanks", st.noThanks(u.id),
                    "Online", u.online ? 1 : 0, "Favorite", st.has(me, u.id, "favorite") ? 1 : 0,
                    "Interest", st.has(me, u.id, "interestMark") ? 1 : 0, "ProfileImage", J.orNull(u.profileImage),
                    "SystemUserID", J.orNull(u.facebookUserId)));
        }
        return Reply.ok(J.o("error", false, "People", J.page(out, r.i("page") - 1, PAGE)));
    }
}
