package com.fendato.whoreact.Link;

/**
 *  URL/URI/Hyperlink Autolinker.
 *  
 */
public class WwwScanner implements Scanner {

    @Override
    public LinkSpan scan(CharSequence text, int currentPos, int minPosition) {
        int len = text.length();

        if (currentPos + 4 >= len || !isWWW(text, currentPos)) {
            return null;
        }

        int first = findFirst(text, currentPos, minPosition);
        if (first == -1) {
            return null;
        }

        int lastTld = findLast(text, currentPos + 4);
        if (lastTld == -1) {
            return null;
        }
        int last = ++lastTld;

        return new LinkSpanImpl(LinkType.WWW, first, last);
    }

    private static int findFirst(CharSequence text, int currentPosition, int minPosition) {
        // At minPosition there is no earlier character to inspect, so the match may start here.
        if (currentPosition == minPosition) {
            // word starts with www. => ok
            return currentPosition;
        }
        char charBeforeW = text.charAt(currentPosition - 1);
        if (isAllowed(charBeforeW)) {
            // char before w is not alphanumeric / a dot => ok
            return currentPosition;
        }
        return -1;
    }

    private static int findLast(CharSequence text, int currentPosition) {
        int last = Scanners.findUrlEnd(text, currentPosition);
        int lastDotPosition = -1;

        for (int i = last - 1; i > currentPosition; i--) {
            char c = text.charAt(i);
            if (c == '.') {
                lastDotPosition = i;
                break;
            }
        }

        if (lastDotPosition == -1 || lastDotPosition <= currentPosition) {
            // position of last dot is < 0 => no dot in address
            // position of last dot is <= current pos => no tld
            return -1;
        }

        return last;
    }

    private static boolean isAllowed(char c) {
        return c != '.' && !Scanners.isAlnum(c);
    }

    private static boolean isWWW(CharSequence text, int currentPosition) {
        return text.charAt(currentPosition + 1) == 'w' && text.charAt(currentPosition + 2) == 'w'
            && text.charAt(currentPosition + 3) == '.';
    }
}
