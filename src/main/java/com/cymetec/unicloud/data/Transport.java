/*
 * Holds a protocol, host and port in private fields with no accessors.
 */
package com.cymetec.unicloud.data;

public class Transport
{
    //protocol
    private String protocol;
    //host
    private String host;
    //port
    private Integer port;
}
