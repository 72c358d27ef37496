// Stand-in for the app's REST server (test support): categories, countries, nationalities, clans, friend/family sub-groups.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Lists {
    private Lists() {
    }

    static Reply handle(Store st, Req r) {
        if (r.is("Category", "*")) {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Store.Category> list = st.seed.categories.get(r.seg(1));
            if (list != null) for (Store.Category c : list) out.add(J.o("id", c.id, "type", c.type));
            return Reply.ok(J.o("error", false, "categories", out));
        }
        if (r.is("Country")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Country c : st.seed.countries)
                if (matches(c.name, r.s("search")))
                    out.add(J.o("ID", c.id, "name", c.name, "alpha2Code", c.alpha2Code, "alpha3Code", c.alpha3Code,
                            "region", c.region, "subregion", c.subregion));
            return Reply.ok(J.o("error", false, "Countries", J.page(out, r.i("page"), size(r))));
        }
        if (r.is("Nationality")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Nationality n : st.seed.nationalities)
                if (matches(n.nationality, r.s("search"))) out.add(J.o("ID", n.id, "Nationality", n.nationality));
            return Reply.ok(J.o("error", false, "Nationalities", J.page(out, r.i("page"), size(r))));
        }
        if (r.is("clan")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Clan c : st.seed.clans) out.add(J.o("ID", c.id, "Name", c.name));
            return Reply.ok(J.o("error", false, "clans", out));
        }
        if (r.is("FriendFamilyPostingOption")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Option o : st.options)
                if (o.option == r.i("type") && (o.userId == 0 || o.userId == r.me()))
                    out.add(J.o("ID", o.id, "UserID", o.userId, "Type", o.type));
            return Reply.ok(J.o("error", false, "value", out));
        }
        if (r.is("FriendFamilyType")) {
            if (r.s("type").isEmpty()) return Reply.ok(J.err("Name is required"));
            if (r.i("type_id") == 0) {
                Store.Option o = new Store.Option();
                o.id = st.newId();
                o.userId = r.me();
                o.option = r.i("option");
                o.type = r.s("type");
                st.options.add(o);
                return Reply.ok(J.o("error", false, "id", o.id));
            }
            Store.Option o = own(st, r);
            if (o == null) return Reply.ok(J.err("Group not found"));
            o.type = r.s("type");
            return Reply.ok(J.o("error", false, "id", o.id));
        }
        if (r.is("DeleteFriendFamilyType")) {
            Store.Option o = own(st, r);
            if (o == null) return Reply.ok(J.err("Group not found"));
            st.options.remove(o);
            String kind = o.option == 1 ? "friend" : "family";
            for (Store.Rel x : st.rels) if (x.from == o.userId && x.kind.equals(kind) && x.group == o.id) x.group = 1;
            return Reply.ok(J.ok());
        }
        return null;
    }

    /** The caller's own sub-group named by type_id and option (built-in groups are not editable). */
    private static Store.Option own(Store st, Req r) {
        for (Store.Option o : st.options)
            if (o.id == r.i("type_id") && o.option == r.i("option") && o.userId == r.me() && o.userId != 0) return o;
        return null;
    }

    private static boolean matches(String value, String search) {
        return search.isEmpty() || value.toLowerCase().contains(search.toLowerCase());
    }

    private static int size(Req r) {
        int n = r.i("page_size");
        return n > 0 ? n : 100;
    }
}
