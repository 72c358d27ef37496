// Stand-in for the app's REST server (test support): sign-in, users, profile, about/education/experience, blocks, reports.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;
import whoreact.stub.StubServer.Upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("login")) return login(st, r);
        if (r.is("User", "*") && r.segInt(1) > 0) {
            Store.User u = st.user(r.segInt(1));
            if (u == null) return Reply.ok(J.err("User not found"));
            Map<String, Object> m = J.ok();
            m.put("user", st.userJson(u, r.viewer.id, false));
            return Reply.ok(m);
        }
        if (r.is("AboutMe", "*")) {
            return Reply.ok(J.o("error", false, "Experience", edus(st, r.segInt(1), true), "Education", edus(st, r.segInt(1), false)));
        }
        if (r.is("Education", "User", "*")) return Reply.ok(J.o("error", false, "Education", edus(st, r.segInt(2), false)));
        if (r.is("Experience", "User", "*")) return Reply.ok(J.o("error", false, "Experience", edus(st, r.segInt(2), true)));
        if (r.is("Education") || r.is("Experience")) return saveEdu(st, r, r.is("Experience"));
        if (r.is("Education", "*") || r.is("Experience", "*")) {
            for (Store.Edu e : st.edus) {
                if (e.id == r.segInt(1) && e.userId == r.viewer.id) {
                    st.edus.remove(e);
                    return Reply.ok(J.ok());
                }
            }
            return Reply.ok(J.err("Not found"));
        }
        if (r.is("Update", "User", "Profile") || r.is("UpdateMissingUserInfo")) return updateProfile(st, r);
        if (r.is("UpdateUserPassword")) {
            Store.User u = st.user(r.me());
            if (u == null || !u.password.equals(r.s("old_password")) || r.s("new_password").isEmpty())
                return Reply.ok(J.err("Old password is incorrect"));
            u.password = r.s("new_password");
            return Reply.ok(J.ok());
        }
        if (r.is("Update", "User", "Online")) {
            Store.User u = st.user(r.me());
            if (u != null) u.online = !r.s("status").equals("0");
            return Reply.ok(J.ok());
        }
        if (r.is("GetBlockUsers")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Rel b : st.rels) {
                if (!b.kind.equals("block") || b.from != r.me()) continue;
                Map<String, Object> m = st.personJson(st.user(b.to));
                m.put("CreatedDate", b.date);
                out.add(m);
            }
            return Reply.ok(J.o("error", false, "values", out));
        }
        if (r.is("AddBlockUser")) {
            if (st.user(r.i("block_user_id")) == null || r.i("block_user_id") == r.me()) return Reply.ok(J.err("User not found"));
            if (!st.has(r.me(), r.i("block_user_id"), "block")) st.rels.add(st.rel(r.me(), r.i("block_user_id"), "block", 0, true));
            return Reply.ok(J.ok());
        }
        if (r.is("DeleteBlockUser")) {
            st.rels.removeIf(b -> b.kind.equals("block") && b.from == r.me() && b.to == r.i("block_user_id"));
            return Reply.ok(J.ok());
        }
        if (r.is("AddFeedBack")) {
            Store.Report rep = new Store.Report();
            rep.id = st.newId();
            rep.userId = r.me();
            rep.feedId = r.i("feed_id");
            rep.profileUserId = r.i("profile_user_id");
            rep.reasonId = r.i("feed_back_id");
            st.reports.add(rep);
            return Reply.ok(J.ok());
        }
        return null;
    }

    private static Reply login(Store st, Req r) {
        for (Store.User u : st.users) {
            if (u.email.equalsIgnoreCase(r.s("email")) && u.password.equals(r.s("password"))) {
                u.online = true;
                Map<String, Object> m = J.ok();
                m.put("user", st.userJson(u, u.id, true));
                return Reply.ok(m);
            }
        }
        return Reply.ok(J.err("Login failed. Incorrect credentials"));
    }

    private static List<Map<String, Object>> edus(Store st, int userId, boolean experience) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Edu e : st.edus(userId, experience)) out.add(st.eduJson(e));
        return out;
    }

    /** Education: education_id, school, degree, field_of_study; Experience: experience_id, title, company; both dates and description. */
    private static Reply saveEdu(Store st, Req r, boolean experience) {
        int id = r.i(experience ? "experience_id" : "education_id");
        Store.Edu e = null;
        for (Store.Edu x : st.edus) if (id > 0 && x.id == id && x.userId == r.me()) e = x;
        if (e == null) {
            e = new Store.Edu();
            e.id = st.newId();
            e.userId = r.me();
            e.experience = experience;
            e.createdDate = Store.now();
            st.edus.add(e);
        }
        if (experience) {
            e.title = r.s("title");
            e.company = r.s("company");
        } else {
            e.school = r.s("school");
            e.degree = r.s("degree");
            e.fieldOfStudy = r.s("field_of_study");
        }
        e.startDate = r.s("start_date");
        e.endDate = r.s("end_date");
        e.description = r.s("description");
        e.updatedDate = Store.now();
        return Reply.ok(J.o("error", false, "id", e.id));
    }

    /** Update/User/Profile and UpdateMissingUserInfo: sets only the fields sent; files profile_image / background_image. */
    private static Reply updateProfile(Store st, Req r) {
        Store.User u = st.user(r.me());
        if (u == null || u.id != r.viewer.id) return Reply.ok(J.err("User not found"));
        if (r.params.containsKey("first_name")) u.firstName = r.s("first_name");
        if (r.params.containsKey("last_name")) u.lastName = r.s("last_name");
        if (r.params.containsKey("description")) u.description = r.s("description");
        if (r.params.containsKey("relationship")) u.relationship = r.s("relationship");
        if (r.params.containsKey("relationship_id")) u.relationshipId = r.i("relationship_id");
        if (r.params.containsKey("gender")) u.gender = r.s("gender");
        if (r.params.containsKey("age")) u.age = r.i("age");
        if (r.params.containsKey("post_code")) u.postCode = r.s("post_code");
        if (r.params.containsKey("country_code")) u.countryCode = r.s("country_code");
        if (r.params.containsKey("country")) u.country = r.s("country");
        if (r.params.containsKey("city")) u.city = r.s("city");
        if (r.params.containsKey("state")) u.states = r.s("state");
        if (r.params.containsKey("nationality_type")) u.nationalityType = r.i("nationality_type");
        if (r.params.containsKey("clan_id")) u.clanId = r.i("clan_id");
        Upload img = r.files.get("profile_image"), bg = r.files.get("background_image");
        if (img != null) u.profileImage = st.storeUpload(u.id, "1", img, null);
        if (bg != null) u.backgroundImage = st.storeUpload(u.id, "1", bg, null);
        Map<String, Object> m = J.ok();
        m.put("user", st.userJson(u, u.id, true));
        return Reply.ok(m);
    }
}
