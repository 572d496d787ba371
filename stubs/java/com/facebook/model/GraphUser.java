// Stands in for the Facebook Android SDK 3.x com.facebook.model.GraphUser.
package com.facebook.model;

/**
 * Only getId, unlike the SDK's GraphUser, which extends GraphObject.
 */
public interface GraphUser {
    String getId();
}
