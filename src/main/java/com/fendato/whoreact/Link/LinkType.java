package com.fendato.whoreact.Link;

/**
 * Kind of span; each scanner tags its results with one value.
 */
public enum LinkType {
	URL, EMAIL, WWW
}
