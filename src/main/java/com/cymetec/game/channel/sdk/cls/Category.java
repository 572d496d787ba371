/*
 * Read-only game category holding a numeric id and a name, with no setters.
 */
package com.cymetec.game.channel.sdk.cls;

/**
 * 遊戲分類 (GetCategoryList)
 */
public class Category {
    private int Cid;
    private String Cname;

    public int getCid() {
        return this.Cid;
    }

    public String getCname() {
        return this.Cname;
    }
}
