package com.fendato.whoreact.Link;

/**
 * Character tests and the URL end search shared by the scanners.
 */
public class Scanners {

    public static boolean isAlpha(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isAlnum(char c) {
        return isAlpha(c) || isDigit(c);
    }

    /**
     * Inclusive index of the last character of the URL whose rest starts at beginIndex. The URL
     * stops at whitespace, control characters, '<' and '>', at a closing bracket or quote that
     * has no opening partner inside it, and does not end in the punctuation ?!.,:; (it may
     * contain it). Never returns less than beginIndex.
     */
    public static int findUrlEnd(CharSequence text, int beginIndex) {
        int round = 0;
        int square = 0;
        int curly = 0;
        boolean doubleQuote = false;
        boolean singleQuote = false;
        int last = beginIndex;
        loop:
        for (int i = beginIndex; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                case '>':
                case '\u007F':
                    break loop;
                case '?':
                case '!':
                case '.':
                case ',':
                case ':':
                case ';':
                    // part of a URL, but not at its end
                    break;
                case '(':
                    round++;
                    last = i;
                    break;
                case ')':
                    round--;
                    if (round < 0) break loop;
                    last = i;
                    break;
                case '[':
                    square++;
                    last = i;
                    break;
                case ']':
                    square--;
                    if (square < 0) break loop;
                    last = i;
                    break;
                case '{':
                    curly++;
                    last = i;
                    break;
                case '}':
                    curly--;
                    if (curly < 0) break loop;
                    last = i;
                    break;
                case '"':
                    doubleQuote = !doubleQuote;
                    if (!doubleQuote) last = i;
                    break;
                case '\'':
                    singleQuote = !singleQuote;
                    if (!singleQuote) last = i;
                    break;
                default:
                    if (c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c)) break loop;
                    last = i;
            }
        }
        return last;
    }
}
