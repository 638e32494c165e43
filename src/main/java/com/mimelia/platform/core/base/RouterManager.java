/*
 * Keeps a process-wide registry of routers keyed by name and an int type, plus a per-thread
 * current router. RouteLoader fills the registry at startup, and each request thread then looks a
 * router up and records it as current.
 */
package com.mimelia.platform.core.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterManager {

    private static final Map<String, Router> routers = new ConcurrentHashMap<>();
    private static final ThreadLocal<Router> currentRouter = new ThreadLocal<>();

    private static String key(String name, int type) {
        // Name and type form a single key, so "login" with type 0 becomes "login#0"; one name can
        // hold a separate router per type.
        return name + "#" + type;
    }

    public static void add(Router router, int type) {
        // A second router with the same name and type replaces the first.
        routers.put(key(router.getName(), type), router);
    }

    public static boolean contains(String name, int type) {
        return routers.containsKey(key(name, type));
    }

    public static Router get(String name, int type) {
        return routers.get(key(name, type));
    }

    public static Router getCurrentRouter() {
        return currentRouter.get();
    }

    public static void setCurrentRouter(Router router) {
        // The value stays on this thread until it is set again.
        currentRouter.set(router);
    }
}
