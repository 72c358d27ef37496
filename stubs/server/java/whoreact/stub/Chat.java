// Stand-in for the app's REST server (test support): chat rooms, their members and messages.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;
import whoreact.stub.StubServer.Upload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Chat {
    private static final int MESSAGES = 20, ROOMS = 20;

    private Chat() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("ChatRoomID", "*", "*")) {
            Store.Room room = roomFor(st, r.segInt(1), r.seg(2));
            if (room == null) return Reply.ok(J.err("User not found"));
            return Reply.ok(J.o("error", false, "ChatRoomID", String.valueOf(room.id)));
        }
        if (r.is("Message", "ChatRoom", "*")) return upload(st, r);
        if (r.is("ChatRooms", "*", "baseIndex", "*")) return messages(st, r, r.segInt(1), r.segInt(3));
        if (r.is("User", "*", "ChatRooms") || r.is("User", "*", "ChatRooms", "*")) return rooms(st, r, r.segInt(1), r.segInt(3));
        if (r.is("Photo", "MSG")) return photos(st, r);
        Store.Room room = room(st, r.i("chat_room_id"));
        int me = r.viewer.id;
        if (r.is("Reset", "ChatRoom", "NewMessageCount")) {
            if (room == null) return Reply.ok(J.err("Chat room not found"));
            room.lastRead.put(r.me(), lastId(st, room));
            return Reply.ok(J.ok());
        }
        if (r.is("ChatRoom", "Hide")) {
            if (room == null || !room.members.contains(r.me())) return Reply.ok(J.err("Chat room not found"));
            room.hiddenFor.add(r.me());
            return Reply.ok(J.ok());
        }
        if (r.is("Message", "Delete")) {
            for (Store.Msg m : st.msgs) {
                if (m.id == r.i("message_id") && m.userId == r.me()) {
                    st.msgs.remove(m);
                    return Reply.ok(J.ok());
                }
            }
            return Reply.ok(J.err("Message not found"));
        }
        if (room == null || !room.members.contains(me)) {
            boolean known = r.is("Message", "Group", "Users") || r.is("Message", "Group", "User", "Add")
                    || r.is("Message", "Group", "User", "Delete") || r.is("Update", "ChatRoomName")
                    || r.is("ChatRoom", "Message", "Delete") || r.is("ChatRoomName");
            return known ? Reply.ok(J.err("Chat room not found")) : null;
        }
        if (r.is("ChatRoom", "Message", "Delete")) {
            for (Store.Msg m : st.msgs) if (m.roomId == room.id) m.deletedFor.add(me);
            return Reply.ok(J.ok());
        }
        if (r.is("ChatRoomName")) return Reply.ok(J.o("error", false, "ChatRoomName", room.name, "UserCount", room.members.size()));
        if (r.is("Message", "Group", "Users")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (int id : room.members) {
                Store.User u = st.user(id);
                out.add(J.o("UserID", u.id, "FirstName", u.firstName, "LastName", u.lastName, "ProfileImage", J.orNull(u.profileImage),
                        "Name", room.name, "UserOwner", room.ownerId, "Thanks", st.thanks(u.id), "NoThanks", st.noThanks(u.id)));
            }
            int size = r.i("page_size") > 0 ? r.i("page_size") : 30;
            return Reply.ok(J.o("error", false, "value", J.page(out, r.i("page"), size)));
        }
        if (r.is("Message", "Group", "User", "Add")) {
            for (String id : r.s("to_user_id").split(","))
                if (st.user(J.toInt(id)) != null && !room.members.contains(J.toInt(id))) room.members.add(J.toInt(id));
            return Reply.ok(J.ok());
        }
        if (r.is("Message", "Group", "User", "Delete")) {
            int who = r.i("user_id");
            if (who != me && room.ownerId != me) return Reply.ok(J.err("Only the owner may remove members"));
            room.members.remove(Integer.valueOf(who));
            return Reply.ok(J.ok());
        }
        if (r.is("Update", "ChatRoomName")) {
            room.name = r.s("chat_room_name");
            return Reply.ok(J.ok());
        }
        return null;
    }

    private static Store.Room room(Store st, int id) {
        for (Store.Room x : st.rooms) if (x.id == id) return x;
        return null;
    }

    /** The room whose members are exactly from + the comma list; created when there is none. */
    private static Store.Room roomFor(Store st, int from, String toList) {
        Set<Integer> want = new LinkedHashSet<>();
        want.add(from);
        for (String id : toList.split(",")) if (J.toInt(id) > 0) want.add(J.toInt(id));
        for (int id : want) if (st.user(id) == null) return null;
        if (want.size() < 2) return null;
        for (Store.Room x : st.rooms) if (new LinkedHashSet<>(x.members).equals(want)) return x;
        Store.Room room = new Store.Room();
        room.id = st.newId();
        room.ownerId = from;
        room.members.addAll(want);
        st.rooms.add(room);
        return room;
    }

    private static int lastId(Store st, Store.Room room) {
        int max = 0;
        for (Store.Msg m : st.msgs) if (m.roomId == room.id) max = Math.max(max, m.id);
        return max;
    }

    /** The id of the room's latest message that the user has not deleted (0 = none). */
    private static int lastSeen(Store st, Store.Room room, int userId) {
        int max = 0;
        for (Store.Msg m : st.msgs) if (m.roomId == room.id && !m.deletedFor.contains(userId)) max = Math.max(max, m.id);
        return max;
    }

    private static Map<String, Object> userBrief(Store st, Store.User u) {
        return J.o("UserID", u.id, "FirstName", u.firstName, "LastName", u.lastName, "ProfileImage", J.orNull(u.profileImage),
                "FacebookUserID", J.orNull(u.facebookUserId), "Thanks", st.thanks(u.id), "NoThanks", st.noThanks(u.id));
    }

    /** Message/ChatRoom/_ID_ (multipart): a new message; room 0 or unknown = the room of user_id + to_user_id. Replies 200. */
    private static Reply upload(Store st, Req r) {
        int uid = r.me();
        Store.Room room = room(st, r.segInt(2));
        if (room == null) room = roomFor(st, uid, r.s("to_user_id"));
        if (room == null || !room.members.contains(uid)) return Reply.of(403, J.err("Chat room not found"));
        Store.Msg m = new Store.Msg();
        m.id = st.newId();
        m.roomId = room.id;
        m.userId = uid;
        m.message = r.s("message");
        m.date = Store.now();
        m.latitude = r.d("latitude");
        m.longitude = r.d("longitude");
        Upload up = r.files.get("uploadedfile0");
        if (up != null) {
            m.fileType = r.s("file_type").isEmpty() ? "1" : r.s("file_type");
            m.image = st.storeUpload(uid, m.fileType, up, null);
        }
        st.msgs.add(m);
        room.hiddenFor.clear();
        room.lastRead.put(uid, m.id);
        Store.User sender = st.user(uid);
        List<Map<String, Object>> access = new ArrayList<>();
        for (int id : room.members) access.add(J.o("UserID", id, "FirstName", st.user(id).firstName));
        Map<String, Object> data = J.o("ChatRoomID", String.valueOf(room.id),
                "Message", J.o("Message", m.message, "MessageID", String.valueOf(m.id), "CreatedDate", m.date,
                        "Image", J.orNull(m.image), "FileType", J.orNull(m.fileType)),
                "User", J.o("UserID", uid, "FirstName", sender.firstName, "LastName", sender.lastName, "ProfileImage", J.orNull(sender.profileImage)),
                "UserAccessToChatRoom", access);
        for (int id : room.members) if (id != uid) st.push(id, sender.name(), 1, data);
        return Reply.ok(J.o("error", false, "Message", J.o("MessageID", String.valueOf(m.id), "CreatedDate", m.date,
                "ChatRoomID", String.valueOf(room.id))));
    }

    /** ChatRooms/_ID_/baseIndex/_Index_: up to 20 messages below the index (0 = the latest), oldest first. */
    private static Reply messages(Store st, Req r, int roomId, int index) {
        Store.Room room = room(st, roomId);
        int me = r.viewer.id;
        if (room == null || !room.members.contains(me)) return Reply.ok(J.err("Chat room not found"));
        List<Store.Msg> list = new ArrayList<>();
        for (Store.Msg m : st.msgs) if (m.roomId == roomId && !m.deletedFor.contains(me) && (index <= 0 || m.id < index)) list.add(m);
        list.sort(Comparator.comparingInt((Store.Msg m) -> m.id).reversed());
        list = J.page(list, 0, MESSAGES);
        list.sort(Comparator.comparingInt((Store.Msg m) -> m.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Msg m : list)
            out.add(J.o("MessageID", m.id, "Message", m.message, "CreatedDate", m.date, "Image", J.orNull(m.image),
                    "FileType", m.fileType, "Latitude", m.latitude, "Longitude", m.longitude, "User", userBrief(st, st.user(m.userId))));
        return Reply.ok(J.o("error", false, "ChatRoomID", String.valueOf(room.id), "ChatRoomName", room.name, "messages", out));
    }

    /** User/_ID_/ChatRooms[/_Page_]: the user's rooms that have messages, latest activity first (page from 1, 20 per page). */
    private static Reply rooms(Store st, Req r, int userId, int page) {
        List<Store.Room> mine = new ArrayList<>();
        for (Store.Room x : st.rooms) if (x.members.contains(userId) && !x.hiddenFor.contains(userId) && lastSeen(st, x, userId) > 0) mine.add(x);
        mine.sort(Comparator.comparingInt((Store.Room x) -> lastSeen(st, x, userId)).reversed());
        if (page > 0) mine = J.page(mine, page - 1, ROOMS);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Room x : mine) {
            Store.Msg last = null;
            int unread = 0, read = x.lastRead.getOrDefault(userId, 0);
            for (Store.Msg m : st.msgs) {
                if (m.roomId != x.id || m.deletedFor.contains(userId)) continue;
                if (last == null || m.id > last.id) last = m;
                if (m.id > read && m.userId != userId) unread++;
            }
            List<Map<String, Object>> others = new ArrayList<>();
            for (int id : x.members) if (id != userId) others.add(userBrief(st, st.user(id)));
            out.add(J.o("ChatRoomID", x.id, "ChatRoomName", x.name, "UserCount", x.members.size(), "UnreadCount", unread,
                    "LastMessage", last.message, "MessageUserID", last.userId, "MessageImage", last.image,
                    "MessageFileType", last.fileType, "TimeStamp", last.date, "Users", others));
        }
        return Reply.ok(J.o("error", false, "ChatRooms", out));
    }

    /** Photo/MSG: files sent in chat_room_id (0 = all the user's rooms). */
    private static Reply photos(Store st, Req r) {
        int me = r.me(), roomId = r.i("chat_room_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.msgs.size() - 1; i >= 0; i--) {
            Store.Msg m = st.msgs.get(i);
            Store.Room x = room(st, m.roomId);
            if (m.image.isEmpty() || x == null || !x.members.contains(me) || (roomId > 0 && x.id != roomId)) continue;
            out.add(J.o("ID", m.id, "Image", m.image, "Type", m.fileType, "UserID", String.valueOf(m.userId), "Thumbnail", null));
        }
        int size = r.i("page_size") > 0 ? r.i("page_size") : 100;
        return Reply.ok(J.o("error", false, "photo", J.page(out, r.i("page"), size)));
    }
}
