/*
 * Describes the client device and app with string fields, each null until its setter is called.
 * ApiClient.encrypt passes the whole object to Encryptor.encrypt with the current token when it is
 * set on a GpData.
 */
package com.cymetec.unicloud.data;

public class ClientInfo
{
    //deviceId
    private String deviceId;
    //country
    private String country;
    //channel
    private String channel;
    //game version
    private String gameVersion;
    //os version
    private String osVersion;
    //platform
    private String platform;
    //screen size
    private String screenSize;
    //network
    private String network;
    //ip
    private String ip;
    //telecom
    private String telecom;
    //utc
    private String utc;
    //type
    private String deviceType;
    //version
    private String version;

    /**
     * channel is the only field with a getter; the other fields can only be written from outside.
     */
    public final String getChannel()
    {
        return channel;
    }

    /**
     * Setters store the value as given, without checks, so an empty string stays distinct from
     * null.
     */
    public final void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public final void setCountry(String country)
    {
        this.country = country;
    }

    public final void setChannel(String channel)
    {
        this.channel = channel;
    }

    public final void setGameVersion(String gameVersion)
    {
        this.gameVersion = gameVersion;
    }

    public final void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public final void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public final void setScreenSize(String screenSize)
    {
        this.screenSize = screenSize;
    }

    public final void setNetwork(String network)
    {
        this.network = network;
    }

    public final void setIp(String ip)
    {
        this.ip = ip;
    }

    public final void setTelecom(String telecom)
    {
        this.telecom = telecom;
    }

    public final void setUtc(String utc)
    {
        this.utc = utc;
    }

    public final void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public final void setVersion(String version)
    {
        this.version = version;
    }
}
