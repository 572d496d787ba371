/*
 * Holds a role's id, level and server as strings with plain accessors. level is text, so no
 * numeric range is enforced.
 */
package com.cymetec.unicloud.data;

public class Role
{

    private String id;
    private String level;
    private String server;

    public final String getId()
    {
        return id;
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    public final String getLevel()
    {
        return level;
    }

    public final void setLevel(String level)
    {
        this.level = level;
    }

    public final String getServer()
    {
        return server;
    }

    public final void setServer(String server)
    {
        this.server = server;
    }
}
