/*
 * Describes a piece of equipment with optional numeric, flag and text fields plus a map of up to
 * 20 attribute strings. The constructor and reset null every scalar field and install a fresh
 * empty map. populate replaces all fields at once, while the narrower setters change one to three
 * fields. addAttribute appends to the current map, so calls made after populate continue its
 * numbering.
 */
package com.cymetec.unicloud.data;

import java.util.HashMap;
import java.util.List;

public class Equipment
{
    String identifier;
    String type;
    Integer level;
    Boolean isLeader;
    Integer experience;
    Integer fray;
    String source;
    /**
     * Keys run from val1 to val20, as built by Attribute.buildAttributes or addAttribute.
     */
    HashMap attribute;

    public Equipment()
    {
        this.reset();
    }

    public final void reset()
    {
        identifier = null;
        type = null;
        level = null;
        isLeader = null;
        experience = null;
        fray = null;
        source = null;
        attribute = Attribute.buildAttributes(null);
    }

    public final void setLeader(Boolean leader)
    {
        isLeader = leader;
    }

    public final void setLevel(Integer level)
    {
        this.level = level;
    }

    public final void setSource(String source)
    {
        this.source = source;
    }

    public final void setIdentifierAndType(String identifier, String type)
    {
        this.identifier = identifier;
        this.type = type;
    }

    public final void setIdentifierTypeLevel(String identifier, String type, Integer level)
    {
        this.identifier = identifier;
        this.type = type;
        this.level = level;
    }

    public final void populate(String identifier, String type, Integer explevel, Boolean isLeader, Integer exp, Integer fray, String source, List attr)
    {
        this.identifier = identifier;
        this.type = type;
        this.level = explevel;
        this.isLeader = isLeader;
        this.experience = exp;
        this.fray = fray;
        this.source = source;
        this.attribute = Attribute.buildAttributes(attr);
    }

    public final void setExperience(Integer experience)
    {
        this.experience = experience;
    }

    public final void addAttribute(String attr)
    {
        // The new key is the current size plus one, so with three entries it is val4. Once 20
        // entries are held, further values are dropped.
        if (this.attribute.size() < 20)
        {
            this.attribute.put(String.format("val%d", (this.attribute.size() + 1)), attr);
        }
    }

    public final void setFray(Integer fray)
    {
        this.fray = fray;
    }
}
