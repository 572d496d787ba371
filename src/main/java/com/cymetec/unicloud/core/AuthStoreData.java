/*
 * Serializable record of the token and app id that AuthManager saves and reloads.
 */
package com.cymetec.unicloud.core;

import java.io.Serializable;

public final class AuthStoreData implements Serializable
{
    protected String token ="";
    protected String appId ="";

    protected AuthStoreData() {}
}
