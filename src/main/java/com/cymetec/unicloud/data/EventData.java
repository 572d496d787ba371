/*
 * Carries an event record as strings, to be encrypted inside a GpData.
 */
package com.cymetec.unicloud.data;

public class EventData
{
    //event Id
    private String eventId;
    //key
    private String key;
    //event
    private String event;
    //data
    private String data;
    //created
    private String created;
    //updated
    private String updated;
    //count
    private String count = "1";

    public final String getEvent()
    {
        return event;
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    public final void setEvent(String event)
    {
        this.event = event;
    }

    public final void setCreated(String created)
    {
        this.created = created;
    }

    public final void setUpdated(String updated)
    {
        this.updated = updated;
    }

    /**
     * count starts as "1", so it only needs setting for another value. Like the other setters,
     * this stores the string without checks.
     */
    public final void setCount(String count)
    {
        this.count = count;
    }
}
