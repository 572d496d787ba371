/*
 * Holds the encrypted string for each entity and turns them into a map with one-letter keys, which
 * ApiClient.encrypt serializes.
 */
package com.cymetec.unicloud.data;

import java.util.HashMap;

public class EncryptData
{
    protected String clientInfo;
    protected String user;
    protected String eventData;
    protected String purchaseCoin;
    protected String role;
    protected String gameCoin;
    protected String partner;
    protected String skill;
    protected String equipment;

    /**
     * Keys follow a fixed mapping: clientInfo a, user b, eventData c, purchaseCoin d, role e,
     * gameCoin f, partner g, skill h, equipment i. Null fields get no entry, so an object with
     * nothing set gives an empty map. HashMap keeps no insertion order, so the JSON key order can
     * differ from this list.
     */
    public final HashMap toMap()
    {
        HashMap<String, String> map = new HashMap<>();
        if (this.clientInfo != null) map.put("a", this.clientInfo);
        if (this.user != null) map.put("b", this.user);
        if (this.eventData != null) map.put("c", this.eventData);
        if (this.purchaseCoin != null) map.put("d", this.purchaseCoin);
        if (this.role != null) map.put("e", this.role);
        if (this.gameCoin != null) map.put("f", this.gameCoin);
        if (this.partner != null) map.put("g", this.partner);
        if (this.skill != null) map.put("h", this.skill);
        if (this.equipment != null) map.put("i", this.equipment);

        return map;
    }

    public final void setClientInfo(String clientInfo)
    {
        this.clientInfo = clientInfo;
    }

    public final void setUser(String user)
    {
        this.user = user;
    }

    public final void setEventData(String eventData)
    {
        this.eventData = eventData;
    }

    public final void setPurchaseCoin(String purchaseCoin)
    {
        this.purchaseCoin = purchaseCoin;
    }

    public final void setRole(String role)
    {
        this.role = role;
    }

    public final void setGameCoin(String gameCoin)
    {
        this.gameCoin = gameCoin;
    }

    public final void setPartner(String partner)
    {
        this.partner = partner;
    }

    public final void setSkill(String skill)
    {
        this.skill = skill;
    }

    public final void setEquipment(String equipment)
    {
        this.equipment = equipment;
    }
}
