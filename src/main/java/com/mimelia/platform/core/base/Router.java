/*
 * Pairs a route name with the names of the fields checked for that route; the list is stored as
 * passed, not copied.
 */
package com.mimelia.platform.core.base;

import java.util.List;

public class Router {

    private String name;
    private List<String> fields;

    public Router(String name, List<String> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public List<String> getFields() {
        return fields;
    }
}
