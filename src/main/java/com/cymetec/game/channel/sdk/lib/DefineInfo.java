/*
 * Holds the three fixed text labels for the game fragment tabs.
 */
package com.cymetec.game.channel.sdk.lib;

public class DefineInfo {
	public static final String[] GAME_FRAGMENT_TAB_TEXT_ARRAY = {"最新上架","熱門下載","編輯精選"};
}
