// Stand-in for the outside services the app calls (Google geocoding by post code, NewsAPI articles), answered from the seed.
package whoreact.stub;

import whoreact.stub.StubServer.J;
import whoreact.stub.StubServer.Reply;
import whoreact.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Outside {
    private Outside() {
    }

    static Reply handle(Store st, Req r) {
        if (r.path.endsWith("geocode/json")) {
            String country = "", postCode = "";
            for (String c : r.s("components").split("\\|")) {
                if (c.startsWith("country:")) country = c.substring(8);
                if (c.startsWith("postal_code:")) postCode = c.substring(12);
            }
            List<Map<String, Object>> results = new ArrayList<>();
            for (Store.PostCode p : st.seed.postcodes) {
                if (!p.countryCode.equalsIgnoreCase(country) || !p.postCode.equalsIgnoreCase(postCode)) continue;
                List<Map<String, Object>> parts = new ArrayList<>();
                parts.add(component(p.postCode, "postal_code"));
                parts.add(component(p.city, "locality", "political"));
                parts.add(component(p.state, "administrative_area_level_1", "political"));
                parts.add(component(p.country, "country", "political"));
                // Each result here lacks the geometry and place_id that real Google geocoding
                // results carry, and short_name repeats long_name, whereas Google gives short
                // forms such as a two-letter country code.
                results.add(J.o("address_components", parts, "formatted_address", p.formatted, "types", Arrays.asList("postal_code")));
            }
            return Reply.ok(J.o("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
        }
        List<Store.Article> articles = st.seed.news.get(r.s("source"));
        if (articles == null) return Reply.of(400, J.o("status", "error", "code", "sourceDoesntExist", "message", "Unknown source"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Article a : articles)
            out.add(J.o("author", a.author, "title", a.title, "description", a.description, "url", a.url,
                    "urlToImage", a.urlToImage, "publishedAt", a.publishedAt));
        return Reply.ok(J.o("status", "ok", "source", r.s("source"), "sortBy", "top", "articles", out));
    }

    private static Map<String, Object> component(String name, String... types) {
        return J.o("long_name", name, "short_name", name, "types", Arrays.asList(types));
    }
}
