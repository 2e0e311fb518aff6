package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

/** Stand-in for SK planet's OneStore IAP SDK (a billing service): the content of an answer. */
public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }
}
