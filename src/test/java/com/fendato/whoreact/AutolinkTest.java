package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;

import com.fendato.whoreact.Link.Autolink;
import com.fendato.whoreact.Link.LinkSpan;
import com.fendato.whoreact.Link.Scanner;
import com.fendato.whoreact.Link.UrlScanner;
import com.fendato.whoreact.Link.WwwScanner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The Link package has no driver in the app (nothing calls it): the scanners are run here as their
 * contract says, UrlScanner at each ':' and WwwScanner at each 'w', never rewinding into a link
 * already found, and Autolink renders what they found.
 */
public class AutolinkTest {

    private static String render(String text) {
        List<LinkSpan> spans = new ArrayList<>();
        Scanner url = new UrlScanner();
        Scanner www = new WwwScanner();
        int rewind = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            LinkSpan span = c == ':' ? url.scan(text, i, rewind) : c == 'w' ? www.scan(text, i, rewind) : null;
            if (span != null) {
                spans.add(span);
                rewind = span.getEndIndex();
                i = rewind - 1;
            }
        }
        return Autolink.renderLinks(text, spans, (link, t, sb) ->
                sb.append('<').append(link.getType()).append(' ').append(t, link.getBeginIndex(), link.getEndIndex()).append('>'));
    }

    @Test
    public void findsUrlsAndWwwLinksInAText() {
        assertEquals("Visit <URL https://example.com/a?b=1>, or <WWW www.test.org>. Note: none",
                render("Visit https://example.com/a?b=1, or www.test.org. Note: none"));
    }

    @Test
    public void linkEndsBeforeUnbalancedClosersAndTrailingPunctuation() {
        assertEquals("(see <URL http://a.org/x_(y)>).", render("(see http://a.org/x_(y))."));
        assertEquals("\"<URL http://a.org/q>\" and 'it'", render("\"http://a.org/q\" and 'it'"));
    }

    @Test
    public void noLinkWithoutAValidSchemeStartOrTopLevelDomain() {
        assertEquals("1http://a.org awww.b.org www.example www. x.org",
                render("1http://a.org awww.b.org www.example www. x.org"));
    }
}
