/*
 * Starts a Spring Boot gateway that takes each POST to a single path segment and forwards its form
 * parameters to a backend through ApiService. At construction it reads the JSON routes resource;
 * RouteLoader registers one router per route under type 0 and returns the validator for their
 * fields. For each request the controller finds the router, stores it and the gateway code header
 * in thread-local holders, checks every configured field in turn, and only then flattens all
 * parameters and forwards them.
 */
package com.mimelia.platform.gateway;

import com.mimelia.platform.core.base.Router;
import com.mimelia.platform.core.base.RouterManager;
import com.mimelia.platform.gateway.base.ApiService;
import com.mimelia.platform.gateway.base.NameValuePair;
import com.mimelia.platform.gateway.beans.RouteLoader;
import com.mimelia.platform.gateway.beans.RouteValidator;
import com.mimelia.platform.gateway.point.PointManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class GatewayApplication {

    private final ApiService apiService;
    private final RouteValidator routeValidator;

    public GatewayApplication(@Value("${api.host}") String host, @Value("${api.port}") Integer port,
                              @Value("${api.module}") String module,
                              @Value("${gateway.routes}") Resource routes) throws IOException {
        // Host, port and module come from the api.* properties, so the tests can point the port at
        // a mock server.
        this.apiService = ApiService.create(host, port, module);
        // Try-with-resources closes the stream once the routes are parsed, even when parsing
        // throws.
        try (InputStream in = routes.getInputStream()) {
            this.routeValidator = RouteLoader.load(in);
        }
    }

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }

    @PostMapping("/{route}")
    public byte[] forward(@PathVariable String route, HttpServletRequest request) {
        // Type 0 matches what RouteLoader registers; a route missing from the routes file yields
        // null, so no field is checked and the call is still forwarded.
        Router router = RouterManager.get(route, 0);
        // Set even when null, so a router left on this pooled thread by an earlier request is not
        // used.
        RouterManager.setCurrentRouter(router);
        PointManager.setCurrentCode(request.getHeader("X-Gateway-Code"));
        if (router != null) {
            // Fields are checked in the order the routes file lists them, and the first failure
            // stops the loop.
            for (String field : router.getFields()) {
                // RouteValidator has written the error body already; nothing is forwarded.
                if (!routeValidator.validate(route, field, request.getParameter(field))) {
                    return null;
                }
            }
        }
        // A parameter sent more than once becomes one pair per value, so a=1&a=2 gives two pairs,
        // both named a.
        NameValuePair[] params = request.getParameterMap().entrySet().stream()
                .flatMap(e -> Arrays.stream(e.getValue()).map(value -> new NameValuePair(e.getKey(), value)))
                .toArray(NameValuePair[]::new);
        return apiService.invoke(route, params);
    }
}
