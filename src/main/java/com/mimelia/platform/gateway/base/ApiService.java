/*
 * Sends form-encoded POST calls to another module's HTTP API and returns the raw response body.
 * The factory fixes the base URL. Each invoke call appends the route and copies tracing data from
 * the current router, the incoming request and the point manager into outgoing headers. It logs
 * what it found in one line, then posts the parameters.
 */
package com.mimelia.platform.gateway.base;

import com.mimelia.platform.core.base.Context;
import com.mimelia.platform.core.base.Router;
import com.mimelia.platform.core.base.RouterManager;
import com.mimelia.platform.gateway.point.PointManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ApiService {

    private Logger logger = LoggerFactory.getLogger("PointInfo");
    private String url;

    private ApiService(String url) {
        this.url = url;
    }

    public static ApiService create(String host, Integer port, String module) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://")
                .append(host)
                .append(":")
                .append(port)
                .append("/api/")
                .append(module)
                .append("/");
        return new ApiService(builder.toString());
    }

    /**
     * Returns the response body bytes, or null when the call fails with an IOException; a new
     * client is built for every call.
     */
    public byte[] invoke(String router, NameValuePair... params) {
        OkHttpClient client = new OkHttpClient();
        StringBuilder logBuilder = new StringBuilder();
        Request.Builder build = new Request.Builder().url(this.url + router);
        Router currentRouter = RouterManager.getCurrentRouter();

        if (currentRouter != null) {
            String routerName = currentRouter.getName();
            build.addHeader("X-Router", routerName);
            logBuilder.append("router=").append(routerName).append("|");
        }

        // Any exception here, such as there being no current request, is swallowed, so the
        // uniqueId or deep header is skipped while the call still goes out.
        try {
            String uniqueId = Context.getRequest().getHeader("X-Api-UniqueID");
            if (!StringUtils.isEmpty(uniqueId)) {
                logBuilder.append("uniqueId=").append(uniqueId).append("|");
            } else {
                // A generated ID is still sent downstream but is not logged.
                uniqueId = UUID.randomUUID().toString();
            }
            build.addHeader("uniqueId", uniqueId);

            String deep = Context.getRequest().getHeader("X-Api-Deep");
            int nextDeep = 0;
            logBuilder.append("deep=").append(deep).append("|");
            // Depth grows by one per hop: an incoming "2" is sent as "3" and a missing value as
            // "0"; a non-numeric value throws, which drops the deep header.
            if (!StringUtils.isEmpty(deep)) {
                nextDeep = Integer.valueOf(deep) + 1;
            }
            build.addHeader("deep", String.valueOf(nextDeep));

        } catch (Exception ignored) {
        }

        String code = PointManager.getCurrentCode();
        if (!StringUtils.isEmpty(code)) {
            build.addHeader("X-Gateway-Code", code);
            logBuilder.append("code=").append(code).append("|");
        }

        if (logBuilder.length() > 0) {
            // Removes the trailing "|" separator.
            logBuilder.deleteCharAt(logBuilder.length() - 1);
            logger.info(logBuilder.toString());
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair param : params) {
            // A parameter that throws while being added is left out of the form.
            try {
                builder.add(param.getKey(), String.valueOf(param.getValue()));
            } catch (Exception ignored) {
            }
        }
        build.method("POST", builder.build());
        try {
            Response response = client.newCall(build.build()).execute();
            return response.body().bytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
