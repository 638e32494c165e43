/*
 * Checks one field value against per-route rules for required, minimum length and pattern. On the
 * first rule that fails, it writes a JSON error body straight to the current response and returns
 * false. Rules are looked up by route, then by field name.
 */
package com.mimelia.platform.gateway.beans;

import com.mimelia.platform.core.base.Context;
import com.mimelia.platform.core.base.RouterManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class RouteValidator {

    /**
     * Rules for one field; each Boolean flag turns on the check whose limit and message follow it.
     */
    static class FieldValidator {
        private String name;
        private String path;
        private String type;
        private Boolean must;
        private String mustErrMsg;
        private Boolean checkLength;
        private Integer lengthText;
        private String lengthErrMsg;
        private Boolean regex;
        private String regexText;
        private String regexErrMsg;
    }

    Map<String, Map<String, FieldValidator>> fieldValidatorMap = new HashMap<>();

    /**
     * Returns true without checking when RouterManager does not report the route; otherwise a
     * route or field missing from the map, or a null flag, makes the code below throw
     * NullPointerException.
     */
    public boolean validate(String route, String fieldName, Object value) {
        if(RouterManager.contains(route, 0)){
            RouterManager.get(route, 0);
            Map<String, FieldValidator> stringFieldValidatorMap = fieldValidatorMap.get(route);
            FieldValidator fieldValidator = stringFieldValidatorMap.get(fieldName);
            if(fieldValidator.must){
                if(StringUtils.isEmpty(value)){
                    writeErrResponse(65530, fieldValidator.mustErrMsg);
                    return false;
                }
            }
            if(fieldValidator.checkLength){
                // Length is measured on the value's string form, so 123 with a limit of 4 fails;
                // null skips this check.
                if(value != null && String.valueOf(value).length() < fieldValidator.lengthText){
                    writeErrResponse(65531, fieldValidator.lengthErrMsg);
                    return false;
                }
            }
            if(fieldValidator.regex){
                // An empty value fails the pattern check even when the field is not required.
                if(StringUtils.isEmpty(value) || !String.valueOf(value).matches(fieldValidator.regexText)){
                    writeErrResponse(65531, fieldValidator.regexErrMsg);
                    return false;
                }
            }
        }
        return true;
    }

    private void writeErrResponse(int code, String msg) {
        try {
            String err = "{\"code\": "+code+", \"msg\": \""+msg+"\"}\n";
            Context.getResponse().getOutputStream().write(err.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
