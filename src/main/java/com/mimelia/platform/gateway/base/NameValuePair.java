/*
 * Holds one parameter name and its value; GatewayApplication builds an array of these to pass to
 * ApiService.invoke.
 */
package com.mimelia.platform.gateway.base;

public class NameValuePair {

    private String key;
    private Object value;

    public NameValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
