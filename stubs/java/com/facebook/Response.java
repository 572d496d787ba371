// Stands in for the Facebook Android SDK 3.x com.facebook.Response (passed to Request callbacks).
package com.facebook;

/**
 * Empty, unlike the SDK's Response, which has getError and getGraphObject.
 */
public class Response {
}
