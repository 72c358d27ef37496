/*
 * Receives one link span and its source text, and appends the rendering.
 */
package com.fendato.whoreact.Link;

public interface  LinkRenderer {
    void render(LinkSpan link, CharSequence text, StringBuilder sb);
}
