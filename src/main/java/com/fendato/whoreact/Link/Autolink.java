package com.fendato.whoreact.Link;

/**
 *  URL/URI/Hyperlink Autolinker.
 *  
 */
public class  Autolink {
	
    /**
     * Spans must come in ascending order and must not overlap. A span starting before the previous
     * one's end makes append throw. The extra 16 chars leave room for markup.
     */
    public static String renderLinks(CharSequence text, Iterable<LinkSpan> links, LinkRenderer linkRenderer) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int currentPosition = 0;
        for (LinkSpan link : links) {
            // copy the part between the last link (or the beginning of the string) and the current link to the builder
            sb.append(text, currentPosition, link.getBeginIndex());

            // render the actual link
            linkRenderer.render(link, text, sb);

            // update the current position
            currentPosition = link.getEndIndex();
        }
        // if the last character of the text wasn't part of a link, copy the remaining text
        if (currentPosition < text.length()) {
            sb.append(text, currentPosition, text.length());
        }
        return sb.toString();
    }
    
}
