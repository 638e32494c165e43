/*
 * Runs the gateway against a MockWebServer that stands in for the backend module. One test checks
 * that a valid login call reaches the module with the expected path, headers and body; the other
 * checks that rule failures return error bodies and never reach it.
 */
package com.mimelia.platform.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class GatewayApplicationTests {

    /**
     * Static, so both tests share one server and its request count.
     */
    static MockWebServer module = new MockWebServer();

    @Autowired
    MockMvc mvc;

    @DynamicPropertySource
    static void modulePort(DynamicPropertyRegistry registry) {
        // Only the port is overridden; host and module still come from the application's
        // configuration.
        registry.add("api.port", module::getPort);
    }

    @Test
    void forwardsCallWithTraceHeaders() throws Exception {
        // The module answers the next call with this body, and the gateway must return it
        // unchanged.
        module.enqueue(new MockResponse().setBody("welcome"));
        mvc.perform(post("/login").header("X-Api-UniqueID", "abc").header("X-Api-Deep", "2")
                        .header("X-Gateway-Code", "G7").param("phone", "13800138000").param("password", "secret1"))
                .andExpect(content().string("welcome"));
        RecordedRequest call = module.takeRequest();
        assertEquals("/api/user/login", call.getPath());
        assertEquals("login", call.getHeader("X-Router"));
        assertEquals("abc", call.getHeader("uniqueId"));
        // The incoming X-Api-Deep of 2 is expected to arrive as 3, one higher.
        assertEquals("3", call.getHeader("deep"));
        assertEquals("G7", call.getHeader("X-Gateway-Code"));
        // Parameters reach the module as a form body in the order they were sent.
        assertEquals("phone=13800138000&password=secret1", call.getBody().readUtf8());
    }

    @Test
    void rejectsFieldThatBreaksItsRule() throws Exception {
        // Records the count first, so the final assertion proves none of the three rejected calls
        // was forwarded.
        int calls = module.getRequestCount();
        // A missing phone gives code 65530 and its message, followed by a newline.
        mvc.perform(post("/login").param("password", "secret1"))
                .andExpect(content().string("{\"code\": 65530, \"msg\": \"phone is required\"}\n"));
        // A four-digit phone breaks the length rule and gets code 65531.
        mvc.perform(post("/login").param("phone", "1380").param("password", "secret1"))
                .andExpect(content().string("{\"code\": 65531, \"msg\": \"phone is too short\"}\n"));
        // This number has the same length as the accepted one but still fails, with code 65531 and
        // a different message.
        mvc.perform(post("/login").param("phone", "23800138000").param("password", "secret1"))
                .andExpect(content().string("{\"code\": 65531, \"msg\": \"phone is not valid\"}\n"));
        assertEquals(calls, module.getRequestCount());
    }
}
