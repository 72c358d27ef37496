/*
 * Implementations return a span around a trigger index, or null when there is none.
 */
package com.fendato.whoreact.Link;

/**
 *  URL/URI/Hyperlink Autolinker.
 *  
 */
public interface Scanner {
    LinkSpan scan(CharSequence text, int beginIndex, int atIndex);
}
