/*
 * Describes a game-coin movement with string fields; amount is held as text and converted by its
 * long accessors.
 */
package com.cymetec.unicloud.data;

public class GameCoin
{
    private String type = null;
    private String amount = null;
    private String itemType = null;
    private String item = null;

    public GameCoin()
    {
        this.reset();
    }

    public final void reset()
    {
        type = null;
        amount = null;
        itemType = null;
        item = null;
    }

    /**
     * Stores the decimal form, so 1500 becomes "1500".
     */
    public final void setAmount(long amount)
    {
        this.amount = String.valueOf(amount);
    }

    public final void setType(String type)
    {
        this.type = type;
    }

    public final String getType()
    {
        return type;
    }

    public final void setItemType(String itemType)
    {
        this.itemType = itemType;
    }

    /**
     * Parses the stored text back into a long. amount is null after construction or reset, and
     * Long.valueOf then throws NumberFormatException, so setAmount must come first.
     */
    public final long getAmount()
    {
        return Long.valueOf(amount);
    }

    public final void setItem(String item)
    {
        this.item = item;
    }

    public final String getItemType()
    {
        return itemType;
    }

    public final String getItem()
    {
        return item;
    }

}
