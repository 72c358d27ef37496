/*
 * A typed link range given by begin and end character indices.
 */
package com.fendato.whoreact.Link;

public interface  LinkSpan {
    int getBeginIndex();
    int getEndIndex();
    LinkType getType();
}
