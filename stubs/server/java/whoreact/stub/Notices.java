// Stand-in for the app's REST server (test support): the notifications list and the push requests.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Notices {
    private static final int PAGE = 20, SUGGESTIONS = 5;

    private Notices() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("Notifications", "*", "*")) return list(st, r, r.segInt(1), r.segInt(2));
        if (r.is("Notifications")) {
            for (Store.Notice n : st.notices) {
                if (n.id == r.i("notification_id") && n.toUserId == r.me()) {
                    if (r.s("is_delete").equals("1")) st.notices.remove(n);
                    else n.isNew = false;
                    return Reply.ok(J.ok());
                }
            }
            return Reply.ok(J.err("Notification not found"));
        }
        if (r.is("users", "send_to_all")) {
            Store.User from = r.viewer;
            for (Store.User u : st.users)
                if (u.id != from.id)
                    st.push(u.id, r.s("title"), 4, J.o("Message_Type", r.s("message"), "Zip_Code", r.s("post_code"), "Country", r.s("country_code")));
            return Reply.ok(J.ok());
        }
        if (r.is("users", "*", "message")) {
            Store.User from = st.user(r.me()), to = st.user(r.segInt(1));
            if (from == null || to == null) return Reply.ok(J.err("User not found"));
            st.push(to.id, from.name(), 2, userEvent(st, from, to.id, r.s("message"), r.s("notification_type")));
            return Reply.ok(J.ok());
        }
        if (r.is("family", "message")) {
            // message_type 1 emergency, 2 urgent, 3 normal; sent to the poster's family in sub-group family_type (0 = all).
            Store.User from = st.user(r.me());
            int type = r.i("message_type");
            String kind = type == 1 ? "FamilyEmergency" : type == 2 ? "FamilyUrgent" : "FamilyNotify";
            for (Store.Rel x : st.rels) {
                if (from == null || x.from != from.id || !x.kind.equals("family") || !x.accepted) continue;
                if (r.i("family_type") > 0 && x.group != r.i("family_type")) continue;
                Map<String, Object> data = userEvent(st, from, x.to, r.s("message"), kind);
                data.put("message_type", type);
                st.push(x.to, from.name(), 3, data);
                st.notice(x.to, from.id, kind, r.i("feed_id"), from.id);
            }
            return Reply.ok(J.ok());
        }
        return null;
    }

    private static Map<String, Object> userEvent(Store st, Store.User from, int to, String message, String type) {
        return J.o("push_id", String.valueOf(st.newId()), "To_User_ID", to, "Message", message, "notification_type", type,
                "User", J.o("UserID", from.id, "FirstName", from.firstName, "LastName", from.lastName));
    }

    /** Notifications/_ID_/_PAGE_ (page from 1): requests and suggestions on page 1 only, then 20 notifications per page. */
    private static Reply list(Store st, Req r, int userId, int page) {
        List<Map<String, Object>> requests = new ArrayList<>(), suggest = new ArrayList<>(), items = new ArrayList<>();
        Store.User me = st.user(userId);
        if (page <= 1 && me != null) {
            for (Store.Rel x : st.rels) {
                if (x.to != userId || x.accepted || x.kind.equals("follow") || st.blocked(userId, x.from)) continue;
                Map<String, Object> m = st.personJson(st.user(x.from));
                m.put("Type", x.kind.equals("friend") ? 1 : x.kind.equals("family") ? 2 : 3);
                m.put("FamilyType", x.group);
                requests.add(m);
            }
            for (Store.User u : st.users) {
                if (suggest.size() >= SUGGESTIONS || u.id == userId || st.blocked(userId, u.id)) continue;
                if (st.has(userId, u.id, "friend") || st.has(userId, u.id, "family") || st.pending(userId, u.id, "friend")
                        || st.pending(userId, u.id, "family")) continue;
                if (!u.postCode.equalsIgnoreCase(me.postCode) && u.nationalityType != me.nationalityType) continue;
                Map<String, Object> m = st.personJson(u);
                m.put("FollowersCount", st.has(userId, u.id, "follow") ? 1 : 0);
                suggest.add(m);
            }
        }
        List<Store.Notice> mine = new ArrayList<>();
        for (int i = st.notices.size() - 1; i >= 0; i--) {
            Store.Notice n = st.notices.get(i);
            if (n.toUserId == userId && !st.blocked(userId, n.fromUserId)) mine.add(n);
        }
        for (Store.Notice n : J.page(mine, page - 1, PAGE)) {
            Store.User u = st.user(n.fromUserId);
            items.add(J.o("FirstName", u.firstName, "LastName", u.lastName, "UserID", String.valueOf(u.id),
                    "ProfileImage", J.orNull(u.profileImage), "CreatedDate", n.date, "Type", n.type, "ID", String.valueOf(n.id),
                    "FeedID", String.valueOf(n.feedId), "PostUserID", String.valueOf(n.postUserId),
                    "UserNoThanks", st.noThanks(u.id), "UserThanks", st.thanks(u.id), "Online", u.online ? 1 : 0,
                    "SystemUserID", J.orNull(u.facebookUserId), "IsNew", n.isNew ? 1 : 0));
        }
        return Reply.ok(J.o("error", false, "NotificationRequests", requests, "NotificationSuggestFriends", suggest, "Notifications", items));
    }
}
