/*
 * Describes a purchase as six string fields with plain getters and setters; it is encrypted as
 * part of a GpData.
 */
package com.cymetec.unicloud.data;

public class PurchaseCoin
{
    //order number
    private String orderNum;
    //money
    private String money;
    //coin
    private String coin;
    //provide
    private String provide;
    //currency
    private String currency;
    //item
    private String item;

    public final String getOrderNum()
    {
        return orderNum;
    }

    /**
     * Setters store the string without checks. money and coin stay as text, so no number parsing
     * happens here.
     */
    public final void setOrderNum(String orderNum)
    {
        this.orderNum = orderNum;
    }

    public final String getItem()
    {
        return item;
    }

    public final void setItem(String item)
    {
        this.item = item;
    }

    public final String getMoney()
    {
        return money;
    }

    public final void setMoney(String money)
    {
        this.money = money;
    }

    public final String getCoin()
    {
        return coin;
    }

    public final void setCoin(String coin)
    {
        this.coin = coin;
    }

    public final String getProvide()
    {
        return provide;
    }

    public final void setProvide(String provide)
    {
        this.provide = provide;
    }

    public final String getCurrency()
    {
        return currency;
    }

    public final void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * Clears coin, item, money and orderNum only; provide and currency keep their values across a
     * reset.
     */
    public final void reset()
    {
        coin = null;
        item = null;
        money = null;
        orderNum = null;
    }
}
