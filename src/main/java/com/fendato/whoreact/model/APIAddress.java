/*
 * Wraps a public list of Result entries, which is null until assigned.
 */
package com.fendato.whoreact.model;

import java.util.List;

public class APIAddress {
    public List<Result> results;
}
