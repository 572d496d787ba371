/*
 * Mutable holder for an HTTP status code, the raw response body and any parsed object, so one step
 * can store parsed data for a later step to read back.
 */
package com.cymetec.game.channel.sdk.cls;

public class AsyncTaskResult {
    private int httpCode;
    private String content;
    private Object object;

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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
