/*
 * Mutable pair of an HTTP status code and the response body text; unlike AsyncTaskResult it has no
 * slot for a parsed object.
 */
package com.cymetec.game.channel.sdk.cls;

public class HttpReturnResult {
    private int httpCode;
    private String content;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
