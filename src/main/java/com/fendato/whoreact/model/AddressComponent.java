/*
 * Public-field holder for one address part: a long name, a short name and its type tags, all null
 * until set.
 */
package com.fendato.whoreact.model;

import java.util.List;

public class AddressComponent {
    public String long_name;
    public String short_name;
    public List<String> types;
}
