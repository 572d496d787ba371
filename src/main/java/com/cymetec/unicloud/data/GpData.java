/*
 * Groups the optional entities of one outgoing packet, each slot null until set. ApiClient.encrypt
 * reads every getter, encrypts the non-null entities with the current token and leaves the rest
 * out, so setting a slot to null drops it from the packet.
 */
package com.cymetec.unicloud.data;

public class GpData
{
    protected ClientInfo clientInfo;
    protected User user;
    protected EventData eventData;
    protected PurchaseCoin purchaseCoin;
    protected Role role;
    protected GameCoin gameCoin;
    protected Partner partner;
    protected Skill skill;
    protected Equipment equipment;

    public final ClientInfo getClientInfo()
    {
        return clientInfo;
    }

    /**
     * Setters keep the reference passed in. Changes made to an entity after it is set, but before
     * encrypt runs, still reach the encrypted output.
     */
    public final void setClientInfo(ClientInfo clientInfo)
    {
        this.clientInfo = clientInfo;
    }

    public final void setEquipment(Equipment equipment)
    {
        this.equipment = equipment;
    }

    public final void setEventData(EventData eventData)
    {
        this.eventData = eventData;
    }

    public final void setGameCoin(GameCoin gameCoin)
    {
        this.gameCoin = gameCoin;
    }

    public final void setPartner(Partner partner)
    {
        this.partner = partner;
    }

    public final void setPurchaseCoin(PurchaseCoin purchaseCoin)
    {
        this.purchaseCoin = purchaseCoin;
    }

    public final void setRole(Role role)
    {
        this.role = role;
    }

    public final void setSkill(Skill skill)
    {
        this.skill = skill;
    }

    public final void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Getters return the stored reference, or null for a slot that was never set.
     */
    public final User getUser()
    {
        return user;
    }

    public final EventData getEventData()
    {
        return eventData;
    }

    public final PurchaseCoin getPurchaseCoin()
    {
        return purchaseCoin;
    }

    public final Role getRole()
    {
        return role;
    }

    public final GameCoin getGameCoin()
    {
        return gameCoin;
    }

    public final Partner getPartner()
    {
        return partner;
    }

    public final Skill getSkill()
    {
        return skill;
    }

    public final Equipment getEquipment()
    {
        return equipment;
    }
}
