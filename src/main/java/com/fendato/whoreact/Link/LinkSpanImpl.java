/*
 * One detected link, held as an immutable value: its fields are set once in the constructor and
 * only read back. For example, "x.com" inside "see x.com" gives begin 4 and end 9.
 */
package com.fendato.whoreact.Link;

/**
 * A found link: its kind, inclusive begin index and exclusive end index.
 */
public class LinkSpanImpl implements LinkSpan {

    private final LinkType linkType;
    private final int beginIndex;
    private final int endIndex;

    public LinkSpanImpl(LinkType linkType, int beginIndex, int endIndex) {
        this.linkType = linkType;
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
    }

    @Override
    public LinkType getType() {
        return linkType;
    }

    @Override
    public int getBeginIndex() {
        return beginIndex;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }
}
