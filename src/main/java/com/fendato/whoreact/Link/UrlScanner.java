/*
 * Recognises a scheme-style link where currentPos is the character just before "//". findFirst
 * walks back over scheme characters to find where the link begins, and Scanners.findUrlEnd finds
 * its end. Any failed check returns null.
 */
package com.fendato.whoreact.Link;

/**
 *  URL/URI/Hyperlink Autolinker.
 *  
 */
public class UrlScanner implements Scanner {

    @Override
    public LinkSpan scan(CharSequence text, int currentPos, int minPosition) {
        int len = text.length();

        // For text of length 10, a currentPos of 7 is rejected: 7 + 3 gives 10, so no character
        // follows the slashes.
        if (currentPos + 3 >= len || text.charAt(currentPos + 1) != '/' || text.charAt(currentPos + 2) != '/') {
            return null;
        }

        int first = findFirst(text, currentPos - 1, minPosition);
        if (first == -1) {
            return null;
        }

        int last = Scanners.findUrlEnd(text, currentPos + 3);

        return new LinkSpanImpl(LinkType.URL, first, last + 1);
    }
    
    private int findFirst(CharSequence text, int startPos, int minPosition) {
        int firstNonSchemeCharPosition = -1;
        int digitPosition = -1;
        int position = startPos;

        while (position >= minPosition) {
            char c = text.charAt(position);

            if (Scanners.isAlpha(c)) {
                firstNonSchemeCharPosition = position;
            } else if (Scanners.isDigit(c)) {
                digitPosition = position;
            } else if (!schemeSpecial(c)) {
                // found first char
                break;
            }
            position--;
        }

        // Example: in "3http:" the walk ends with first 1 and digit 0, so the link is refused. A
        // digit further back, as in "ab3http:", still yields 0.
        if (firstNonSchemeCharPosition > 0 && firstNonSchemeCharPosition - 1 == digitPosition) {
            // scheme directly preceded by a digit is not a scheme
            return -1;
        }

        return firstNonSchemeCharPosition;
    }

    private static boolean schemeSpecial(char c) {
        return c == '+' || c == '-' || c == '.';
    }
}
