/*
 * Keeps one code string per thread, set by GatewayApplication from the X-Gateway-Code header on
 * each request.
 */
package com.mimelia.platform.gateway.point;

public class PointManager {

    private static final ThreadLocal<String> currentCode = new ThreadLocal<>();

    public static String getCurrentCode() {
        return currentCode.get();
    }

    public static void setCurrentCode(String code) {
        currentCode.set(code);
    }
}
