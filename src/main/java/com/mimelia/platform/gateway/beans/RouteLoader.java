/*
 * Parses the routes JSON into a validator, then registers each route's field names in
 * RouterManager. The file maps each route name to an object that maps field names to their rules.
 */
package com.mimelia.platform.gateway.beans;

import com.mimelia.platform.core.base.Router;
import com.mimelia.platform.core.base.RouterManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RouteLoader {

    public static RouteValidator load(InputStream routes) throws IOException {
        // Field visibility ANY lets Jackson fill private fields, so FieldValidator needs no
        // setters.
        ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        RouteValidator validator = new RouteValidator();
        // For input like {"login":{"phone":{...},"password":{...}}}, the outer key is the route
        // and each inner key names a checked field.
        validator.fieldValidatorMap = mapper.readValue(routes,
                new TypeReference<Map<String, Map<String, RouteValidator.FieldValidator>>>() {});
        validator.fieldValidatorMap.forEach((route, fields) ->
                RouterManager.add(new Router(route, new ArrayList<>(fields.keySet())), 0));
        return validator;
    }
}
