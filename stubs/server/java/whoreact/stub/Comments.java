// Stand-in for the app's REST server (test support): comments of a post.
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

final class Comments {
    private static final int PAGE = 10;

    private Comments() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("V2", "Comments", "*")) {
            Store.Share a = st.original(r.segInt(2));
            List<Map<String, Object>> out = new ArrayList<>();
            if (a == null || !st.visible(a, r.me())) return Reply.ok(J.o("error", false, "comments", out));
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment c : st.comments)
                if (c.postId == a.postId && (r.i("index") <= 0 || c.id < r.i("index")) && !st.blocked(r.me(), c.userId)) list.add(c);
            list.sort(Comparator.comparingInt((Store.Comment c) -> c.id).reversed());
            for (Store.Comment c : J.page(list, 0, PAGE)) {
                Store.User u = st.user(c.userId);
                out.add(J.o("FirstName", u.firstName, "LastName", u.lastName, "ID", c.id, "UserID", u.id, "Message", c.message,
                        "UpdatedDate", c.date, "UserNoThanks", st.noThanks(u.id), "UserThanks", st.thanks(u.id),
                        "Online", u.online ? 1 : 0, "SystemUserID", J.orNull(u.facebookUserId),
                        "Image", c.file == null ? null : c.file.name, "Type", c.file == null ? "" : c.file.type,
                        "Thumbnail", c.file == null ? "" : c.file.thumbnail, "ProfileImage", J.orNull(u.profileImage)));
            }
            return Reply.ok(J.o("error", false, "comments", out));
        }
        if (r.is("Comments", "Add")) {
            Store.Post p = st.post(r.i("comm_id"));
            int uid = r.me();
            if (p == null || st.user(uid) == null) return Reply.of(400, J.err("Post not found"));
            Store.Comment c = new Store.Comment();
            c.id = st.newId();
            c.postId = p.id;
            c.userId = uid;
            c.message = r.s("message");
            c.date = Store.now();
            Upload up = r.files.get("uploadedfile0");
            if (up != null) {
                c.file = new Store.PFile();
                c.file.id = st.newId();
                c.file.type = r.s("file_type").isEmpty() ? "1" : r.s("file_type");
                c.file.name = st.storeUpload(uid, c.file.type, up, null);
            }
            // Everyone else who commented on the post (the app pushes "Commented" to them; the author is pushed separately).
            Set<Integer> others = new LinkedHashSet<>();
            for (Store.Comment x : st.comments) if (x.postId == p.id && x.userId != uid && x.userId != p.userId) others.add(x.userId);
            st.comments.add(c);
            st.notice(p.userId, uid, "Commented", p.id, p.userId);
            List<Map<String, Object>> users = new ArrayList<>();
            for (int id : others) {
                st.notice(id, uid, "Commented", p.id, p.userId);
                users.add(J.o("UserID", id));
            }
            return Reply.of(201, J.o("error", false, "CommentID", c.id, "Users", users));
        }
        if (r.is("Comment", "Delete")) {
            for (Store.Comment c : st.comments) {
                Store.Post p = st.post(c.postId);
                if (c.id == r.i("com_id") && (c.userId == r.me() || (p != null && p.userId == r.me()))) {
                    st.comments.remove(c);
                    return Reply.ok(J.ok());
                }
            }
            return Reply.ok(J.err("Comment not found"));
        }
        return null;
    }
}
