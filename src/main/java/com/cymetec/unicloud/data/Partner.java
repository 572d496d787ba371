/*
 * Describes a partner character with identity, level, leader, experience, combat and source fields
 * plus a map of up to 20 attribute strings. The constructor and reset null every scalar field and
 * install an empty map. populate sets all ten values and rebuilds the map from a list, and
 * addAttribute appends to whichever map is current.
 */
package com.cymetec.unicloud.data;

import java.util.HashMap;
import java.util.List;

public class Partner
{
    String identifier;
    String type;
    String nickname;
    Integer level;
    Boolean isLeader;
    String myLeader;
    Integer experience;
    Integer combat;
    String source;
    HashMap attribute;

    public Partner()
    {
        this.reset();
    }

    public final void reset()
    {
        identifier = null;
        type = null;
        nickname = null;
        level = null;
        isLeader = null;
        myLeader = null;
        experience = null;
        combat = null;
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

    public final void setMyLeader(String myLeader)
    {
        this.myLeader = myLeader;
    }

    /**
     * Sets identity and nickname only; level and every other field keep their values.
     */
    public final void setBasicInfo(String identifier, String type, String nickname)
    {
        this.identifier = identifier;
        this.type = type;
        this.nickname = nickname;
    }

    /**
     * Works like setBasicInfo but also writes level, even when it is null.
     */
    public final void setBasicInfoWithLevel(String identifier, String type, String nickname, Integer level)
    {
        this.identifier = identifier;
        this.type = type;
        this.nickname = nickname;
        this.level = level;
    }

    public final void populate(String identifier, String type, String nickname, Integer level, Boolean isLeader, String myLeader, Integer exp, Integer combat, String source, List attr)
    {
        this.identifier = identifier;
        this.type = type;
        this.nickname = nickname;
        this.level = level;
        this.isLeader = isLeader;
        this.myLeader = myLeader;
        this.experience = exp;
        this.combat = combat;
        this.source = source;
        this.attribute = Attribute.buildAttributes(attr);
    }

    public final void setCombat(Integer combat)
    {
        this.combat = combat;
    }

    public final void setSource(String source)
    {
        this.source = source;
    }

    public final void addAttribute(String attr)
    {
        // The new key is the size plus one, so a map holding val1 and val2 gets val3. After 20
        // entries, the value is dropped.
        if (this.attribute.size() < 20)
        {
            this.attribute.put(String.format("val%d", (this.attribute.size() + 1)), attr);
        }
    }
}
