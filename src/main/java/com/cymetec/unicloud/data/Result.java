/*
 * Reply parsed by Gson. ApiClient and AuthManager read code, message and content, and message may
 * hold any JSON value.
 */
package com.cymetec.unicloud.data;

public class Result
{
    //code
    private String code;
    //message
    private Object message;
    //content
    private String content;
    //statusCode
    private String statusCode;

    public final String getCode()
    {
        return code;
    }

    public final Object getMessage()
    {
        return message;
    }

    public final String getContent()
    {
        return content;
    }

}
