/*
 * Holds the game-store web service URLs as format strings; callers fill the numbered placeholders
 * such as %1$s in order, for example category ID, list type and page for the game list.
 */
package com.cymetec.game.channel.sdk;

/**
 * Constants only; GetCategoryList has no placeholders and is used as is.
 */
public class API {

    //獲取所有遊戲類別清單
    public static final String api_GetCategoryList = "http://gamestore-api.example/GameStore/GetCategoryList";

    //獲取遊戲列表資料
    public static final String api_GetGameListData = "http://gamestore-api.example/GameStore/GetGameListData?GameCategoryID=%1$s&GetType=%2$s&Page=%3$s";

    //獲取遊戲編輯精選
    public static final String api_GetViewGameEditChoiceList = "http://gamestore-api.example/GameStore/GetViewGameEditChoiceList?Serno=%1$s&AreaName=%2$s&GameCategoryID=%3$s";

    //用遊戲ID(可多個)獲取遊戲列表資料
    public static final String api_GetViewGameListByID = "http://gamestore-api.example/GameStore/GetViewGameListByID?Serno=%1$s&AreaName=%2$s";
}
