/*
 * Game record that adds a text Permission and an int RightID (0 until set) on top of every
 * GameData field.
 */
package com.cymetec.game.channel.sdk.cls;

public class GameDataDetail extends GameData {
    private String Permission;
    private int RightID;

    public int getRightID() {
        return this.RightID;
    }

    public void setRightID(int rightID) {
        this.RightID = rightID;
    }

    public String getPermission() {
        return this.Permission;
    }

    public void setPermission(String permission) {
        this.Permission = permission;
    }
}
