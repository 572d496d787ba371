/*
 * Sends requests to the configured endpoint and builds their encrypted bodies, with all state kept
 * in static fields shared by every caller. The constructor writes scheme, host, port and app key
 * into Config, then builds AuthManager, which loads or fetches the token and app id. encrypt turns
 * a GpData into a Base64 string by encrypting each entity that is set with the current token.
 * request posts content, and when the reply carries a new key it stores that key as Config.appId
 * and rebuilds AuthManager. The constructor sets the Config values and the token that request and
 * encrypt later read.
 */
package com.cymetec.unicloud.core;

import com.google.gson.Gson;
import com.cymetec.unicloud.data.ClientInfo;
import com.cymetec.unicloud.data.EncryptData;
import com.cymetec.unicloud.data.Equipment;
import com.cymetec.unicloud.data.EventData;
import com.cymetec.unicloud.data.GameCoin;
import com.cymetec.unicloud.data.GpData;
import com.cymetec.unicloud.data.Partner;
import com.cymetec.unicloud.data.PurchaseCoin;
import com.cymetec.unicloud.data.Result;
import com.cymetec.unicloud.data.Role;
import com.cymetec.unicloud.data.Skill;
import com.cymetec.unicloud.data.User;
import com.cymetec.unicloud.sdk.Encryptor;
import com.cymetec.unicloud.sdk.SdkClient;
import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ApiClient
{
    /**
     * True only while the constructor runs; isInitializing reports it.
     */
    private static boolean initializing = false;
    private static AuthManager authManager = null;
    private static Encryptor encryptor = null;
    private static Gson gson = null;
    private static SdkClient httpClient = null;
    private static Logger logger = Logger.getLogger("UniCloud.Transport");

    /**
     * Config must be filled first, because the AuthManager constructor reads scheme, host, port
     * and app key to reach the server. An Exception from either constructor is caught, so
     * initializing is still set back to false.
     */
    public ApiClient(String scheme, String host, Integer port, String appKey)
    {
        initializing = true;
        Config.appKey = appKey;
        Config.scheme = scheme;
        Config.host = host;
        Config.port = port;

        try
        {
            authManager = new AuthManager();
            encryptor = new Encryptor();
        }
        catch (Exception ignored) {}

        initializing = false;
    }

    public static Result request(String content) throws MalformedURLException
    {
        // Config.path is read on every call, so a change made by Config.setSandbox applies from
        // the next request.
        URL url = new URL(Config.scheme, Config.host, Config.port, Config.path);
        if (httpClient == null) httpClient = new SdkClient();
        String json = httpClient.send(url, Config.appKey, Config.appId, content);
        
        Gson gson = new Gson(); 
        Result rst = gson.fromJson(json, Result.class);

        //the response carries another key: keep it and rebuild the auth manager
        String newAuthKey = rst.getContent();
        // Rebuilding AuthManager re-reads the stored record and fetches a token only when none is
        // held.
        if (newAuthKey != null && ! newAuthKey.equals(Config.appId) && ! newAuthKey.equals(""))
        {
            try {
                Config.appId = rst.getContent();
                authManager = new AuthManager();
            }
            catch (Exception ex) {}
        }
        
        //Log response
        logger.log(Level.INFO, "Response Code: " + rst.getCode()
                             + "\nResponse Message: "
                             + gson.toJson(rst.getMessage()));
        return rst;
    }
    
    /**
     * packet must be a GpData, or the cast throws ClassCastException. Each entity left null is
     * skipped and its key is absent from the map. For example, a packet with only a User and a
     * Role yields a JSON object with keys b and e.
     */
    public static String encrypt(Object packet)
    {
        EncryptData data = new EncryptData();

        GpData packetObject = (GpData)packet;
        //如果使用者先前有設定，就將該資料加密
        ClientInfo cInfo = packetObject.getClientInfo();
        if (cInfo != null) data.setClientInfo(Encryptor.encrypt(AuthManager.getToken(), cInfo));
        //other entities...
        User user = packetObject.getUser();
        if (user != null) data.setUser(Encryptor.encrypt(AuthManager.getToken(), user));

        EventData eventData = packetObject.getEventData();
        if (eventData != null) data.setEventData(Encryptor.encrypt(AuthManager.getToken(), eventData));

        PurchaseCoin purchaseCoin = packetObject.getPurchaseCoin();
        if (purchaseCoin != null) data.setPurchaseCoin(Encryptor.encrypt(AuthManager.getToken(), purchaseCoin));

        Role role = packetObject.getRole();
        if (role != null) data.setRole(Encryptor.encrypt(AuthManager.getToken(), role));

        GameCoin gameCoin = packetObject.getGameCoin();
        if (gameCoin != null) data.setGameCoin(Encryptor.encrypt(AuthManager.getToken(), gameCoin));

        Partner partner = packetObject.getPartner();
        if (partner != null) data.setPartner(Encryptor.encrypt(AuthManager.getToken(), partner));

        Skill skill = packetObject.getSkill();
        if (skill != null) data.setSkill(Encryptor.encrypt(AuthManager.getToken(), skill));

        Equipment equipment = packetObject.getEquipment();
        if (equipment != null) data.setEquipment(Encryptor.encrypt(AuthManager.getToken(), equipment));

        if (gson == null) gson = new Gson();
        // NO_WRAP keeps the Base64 output on a single line.
        return Base64.encodeToString(gson.toJson(data.toMap()).getBytes(), Base64.NO_WRAP);
    }

    public static boolean isAuthorized()
    {
        // True when a token is held and no fetch is in progress.
        return AuthManager.isReady();
    }

    public static boolean isInitializing()
    {
        return initializing;
    }

    public static void resetAuth()
    {
        // Clears the token and the stored record, so the next AuthManager construction fetches new
        // credentials.
        AuthManager.clear();
    }
}
