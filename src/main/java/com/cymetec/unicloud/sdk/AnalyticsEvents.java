package com.cymetec.unicloud.sdk;

import com.google.gson.Gson;
import com.cymetec.unicloud.data.Equipment;
import com.cymetec.unicloud.data.GameCoin;
import com.cymetec.unicloud.data.Partner;
import com.cymetec.unicloud.data.PurchaseCoin;
import com.cymetec.unicloud.data.Role;
import com.cymetec.unicloud.data.Skill;
import com.cymetec.unicloud.data.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds flat parameter maps for analytics events. Each builder starts from commonParams() and
 * adds its event keys afterwards, so an event key overrides a common key with the same name. The
 * holders below are shared static instances, so initialize() must run before any builder is
 * called.
 */
public final class AnalyticsEvents {
    static PurchaseCoin purchaseCoin = null;
    static Role role = null;
    static User user = null;
    private static GameCoin gameCoin = null;
    static Skill skill;
    static Equipment equipment;
    static Partner partner;
    /**
     * Used only when the common map has no EV_USER_CHANNEL key.
     */
    static String channel = "";

    /**
     * Copies params into a new map, so the caller's map is never modified. The whole equipment
     * object goes in as one JSON string under EV_EQUIPMENT.
     */
    private static Map equipmentParams(final Equipment equipmentEvent, final Map params) {
        final Map logParams = new HashMap();
        if (params != null) {
            logParams.putAll(params);
        }

        final Map equipmentParams;
        if (equipmentEvent == null) {
            equipmentParams = null;
        } else {
            equipmentParams = new HashMap();
            equipmentParams.put("EV_EQUIPMENT", new Gson().toJson(equipmentEvent));
        }
        logParams.putAll(equipmentParams);
        return logParams;
    }

    /**
     * Same layout as equipmentParams, with the partner serialized as JSON under EV_PARTNER.
     */
    private static Map partnerParams(final Partner partnerEvent, final Map params) {
        final Map logParams = new HashMap();
        if (params != null) {
            logParams.putAll(params);
        }

        final Map partnerParams;
        if (partnerEvent == null) {
            partnerParams = null;
        } else {
            partnerParams = new HashMap();
            partnerParams.put("EV_PARTNER", new Gson().toJson(partnerEvent));
        }
        logParams.putAll(partnerParams);
        return logParams;
    }

    /**
     * Unlike the other holders, purchase fields are written as separate keys rather than as one
     * JSON string.
     */
    private static Map purchaseCoinParams(final PurchaseCoin event, final Map params) {
        final Map logParams = new HashMap();
        if (params != null) {
            logParams.putAll(params);
        }

        final Map purchaseCoinParams;
        if (event == null) {
            purchaseCoinParams = null;
        } else {
            purchaseCoinParams = new HashMap();
            purchaseCoinParams.put("EV_PC_COIN", event.getCoin());
            purchaseCoinParams.put("EV_PC_ITEM", event.getItem());
            purchaseCoinParams.put("EV_PC_MONEY", event.getMoney());
            purchaseCoinParams.put("EV_PC_ORDER_NUM", event.getOrderNum());
            purchaseCoinParams.put("EV_PC_PROVIDE", event.getProvide());
            purchaseCoinParams.put("EV_PC_CURRENCY", event.getCurrency());
        }
        logParams.putAll(purchaseCoinParams);
        return logParams;
    }

    /**
     * Same layout as equipmentParams, with the skill serialized as JSON under EV_SKILL.
     */
    private static Map skillParams(final Skill skillEvent, final Map params) {
        final Map logParams = new HashMap();
        if (params != null) {
            logParams.putAll(params);
        }

        final Map skillParams;
        if (skillEvent == null) {
            skillParams = null;
        } else {
            skillParams = new HashMap();
            skillParams.put("EV_SKILL", new Gson().toJson(skillEvent));
        }
        logParams.putAll(skillParams);
        return logParams;
    }

    /**
     * Build a game coin event
     * @param type               Type of GameCoin
     * @param amount             Amount of used game coin
     * @param itemType           Item type
     * @param item               The name of item
     * @return event parameters along with common parameters
     */
    static Map gameCoinEvent(final String type,
                                   final long amount,
                                   final String itemType,
                                   final String item) {
        // Common parameters are taken before the shared gameCoin holder is filled, so they never
        // see this event's values.
        final Map commonParams = commonParams();
        gameCoin.setType(type);
        gameCoin.setAmount(amount);
        gameCoin.setItemType(itemType);
        gameCoin.setItem(item);

        final Map logParams = new HashMap();
        if (commonParams != null) {
            logParams.putAll(commonParams);
        }

        final Map gameCoinParams;
        if (gameCoin == null) {
            gameCoinParams = null;
        } else {
            gameCoinParams = new HashMap();
            gameCoinParams.put("EV_GC_TYPE", gameCoin.getType());
            // The amount is stored as text, for example 250 becomes "250".
            gameCoinParams.put("EV_GC_AMOUNT", String.valueOf(gameCoin.getAmount()));
            gameCoinParams.put("EV_GC_ITEM_TYPE", gameCoin.getItemType());
            gameCoinParams.put("EV_GC_ITEM", gameCoin.getItem());
        }
        logParams.putAll(gameCoinParams);
        // The shared holder is cleared once read, so the next game coin event starts blank.
        gameCoin.reset();
        return logParams;
    }

    /**
     * Build a skill event
     * 
     * @param identifier       Identifier of skill
     * @param type             Type of skill
     * @return event parameters along with common parameters
     */
    static Map skillEvent(final String identifier,
                                final String type) {
        final Map commonParams = commonParams();
        skill.setIdentifierAndType(identifier, type);
        final Map params = skillParams(skill, commonParams);
        skill.reset();
        return params;
    }


    /**
     * Build a purchase coin event
     * @param orderNum           Order's Number
     * @param item               Item's name
     * @param money              Value of money
     * @param coin               Value of coin
     * @param provide            Provider
     * @param currency           Currency of money
     * @return event parameters along with common parameters
     */
    static Map purchaseCoinEvent(final String orderNum,
                                           final String item,
                                           final double money,
                                           final int coin,
                                           final String provide,
                                           final String currency) {
        final Map commonParams = commonParams();
        purchaseCoin.setOrderNum(orderNum);
        purchaseCoin.setItem(item);
        // A double keeps its decimal form as text: 4.99 gives "4.99" and 30 gives "30.0". The int
        // coin count 100 gives "100".
        purchaseCoin.setMoney(String.valueOf(money));
        purchaseCoin.setCoin(String.valueOf(coin));
        purchaseCoin.setProvide(provide);
        purchaseCoin.setCurrency(currency);
        final Map params = purchaseCoinParams(purchaseCoin, commonParams);
        purchaseCoin.reset();
        return params;
    }


    /**
     * Build a skill event with a level
     * 
     * @param identifier       identifier of skill
     * @param type             Type of skill
     * @param level            Value of skill's level
     * @return event parameters along with common parameters
     */
    static Map skillValueEvent(final String identifier,
                                final String type,
                                final int level) {
        final Map commonParams = commonParams();
        skill.setIdentifierTypeLevel(identifier, type, level);
        final Map params = skillParams(skill, commonParams);
        skill.reset();
        return params;
    }

    /**
     * Build an equipment detail event
     * 
     * @param equipmentId        Equipment's ID
     * @param type               Equipment's type
     * @param level              Equipment's level
     * @param leader             Equipment's hasLeader
     * @param exp                Equipment's exp
     * @param fray               Equipment's fray
     * @param cost               Equipment's cost
     * @param attributes         Equipment's attributes
     * @return event parameters along with common parameters
     */
    static Map equipmentEvent(final String equipmentId,
            final String type,
            final Integer level,
            final Boolean leader,
            final Integer exp,
            final Integer fray,
            final String cost,
            final List attributes) {
        // The detail event does not reset the shared equipment holder, so these values stay on it
        // until a later reset. skillDetailEvent and partnerDetailEvent behave the same way.
        final Map commonParams = commonParams();
        equipment.populate(equipmentId, type,
                level, leader,
                exp, fray,
                cost, attributes);
        return equipmentParams(equipment, commonParams);
    }

    /**
     * Build a skill detail event
     * @param identifier         skillDetail's identifier
     * @param type               skillDetail's type
     * @param level              skillDetail's level
     * @param leader             skillDetail's hasLeader
     * @param exp                skillDetail's exp
     * @param cost               skillDetail's cost
     * @param attributes         skillDetail's attributes
     * @return event parameters along with common parameters
     */
    static Map skillDetailEvent(final String identifier,
                              final String type,
                              final Integer level,
                              final Boolean leader,
                              final Integer exp,
                              final String cost,
                              final List attributes) {
        final Map commonParams = commonParams();
        skill.populate(identifier, type, level, leader, exp, cost, attributes);
        return skillParams(skill, commonParams);
    }

    /**
     * Build a partner base info event
     * @param partnerId        Partner's ID
     * @param type             Partner's type
     * @param name             Partner's name
     * @return event parameters along with common parameters
     */
    static Map partnerEvent(final String partnerId,
                                  final String type,
                                  final String name) {
        final Map commonParams = commonParams();
        partner.setBasicInfo(partnerId, type, name);
        final Map params = partnerParams(partner, commonParams);
        partner.reset();
        return params;
    }

    /**
     * Build a partner base info event with a level
     * @param partnerId        Partner's ID
     * @param type             Partner's type
     * @param name             Partner's name
     * @param level            Partner's level
     * @return event parameters along with common parameters
     */
    static Map partnerValueEvent(final String partnerId,
                                  final String type,
                                  final String name,
                                  final int level) {
        final Map commonParams = commonParams();
        partner.setBasicInfoWithLevel(partnerId, type, name, level);
        final Map params = partnerParams(partner, commonParams);
        partner.reset();
        return params;
    }


    /**
     * Build a partner detail event
     * @param partnerId        Partner's ID
     * @param type             Partner's type
     * @param name             Partner's name
     * @param level            Partner's level
     * @param leader           Partner's hasLeader
     * @param myLeader         Partner's myLeader
     * @param exp              Partner's exp
     * @param combat           partner's combat
     * @param cost             partner's cost
     * @param attributes       partner's attributes
     * @return event parameters along with common parameters
     */
    static Map partnerDetailEvent(final String partnerId,
                              final String type,
                              final String name,
                              final Integer level,
                              final Boolean leader,
                              final String myLeader,
                              final Integer exp,
                              final Integer combat,
                              final String cost,
                              final List attributes) {
        final Map commonParams = commonParams();
        partner.populate(partnerId, type, name, level, leader, myLeader, exp, combat, cost, attributes);
        return partnerParams(partner, commonParams);
    }

    /**
     * Wrap event parameters with common parameters
     * @param eventParams a map of event parameters
     * @return event parameters along with common parameters.
     */
    static Map withCommonParams(final Map eventParams) {
        final Map commonParams = commonParams();

        final Map params = new HashMap();
        if (commonParams != null) {
            params.putAll(commonParams);
        }

        // Event entries are copied after the common ones, so event keys override common keys with
        // the same name.
        for (final Map.Entry<String, String> entry : ((Set<Map.Entry>)eventParams.entrySet())) {
            params.put(entry.getKey(), entry.getValue());
        }

        return params;
    }


    /**
     * Do initialize
     */
    static void initialize() {
        // Replaces every holder, which discards any user or role values set before this call.
        purchaseCoin = new PurchaseCoin();
        role = new Role();
        user = new User();
        gameCoin = new GameCoin();
        partner = new Partner();
        equipment = new Equipment();
        skill = new Skill();
        // USD is the currency until a purchase event sets one.
        purchaseCoin.setCurrency("USD");
    }

    /**
     * Get default common parameters
     * @return A map of common parameters including user info and role info
     */
    static Map commonParams() {
        // Merge order is user keys, then role keys, then the channel.
        final Map userParam;
        /*
         * User info
         */
        final Map userMap = new HashMap();
        if (user == null) {
            userParam = null;
        } else {
            userParam = new HashMap();
            userParam.put("EV_USER_AGE", user.getAge());
            userParam.put("EV_USER_ID", user.getId());
            userParam.put("EV_USER_NICKNAME", user.getNickname());
            userParam.put("EV_USER_GENDER", user.getGender());
            userParam.put("EV_USER_UUID", user.getUuid());
        }
        userMap.putAll(userParam);

        /*
         * Role info
         */
        final Map roleParam;
        final Map roleMap = new HashMap();
        roleMap.putAll(userMap);
        if (role == null) {
            roleParam = null;
        } else {
            roleParam = new HashMap();
            roleParam.put("EV_ROLE_LEVEL", role.getLevel());
            roleParam.put("EV_ROLE_ID", role.getId());
            roleParam.put("EV_ROLE_SERVER", role.getServer());
        }
        roleMap.putAll(roleParam);

        // Neither the user keys nor the role keys include EV_USER_CHANNEL, so the current channel
        // is always added here.
        if (!roleMap.containsKey("EV_USER_CHANNEL")) {
            roleMap.put("EV_USER_CHANNEL", channel);
        }
        return roleMap;
    }


    /**
     * Build an equipment event
     * @param equipmentId        Equipment's ID
     * @param type               Equipment's type
     * @return event parameters along with common parameters
     */
    static Map equipmentValueEvent(final String equipmentId,
            final String type) {
        final Map commonParams = commonParams();
        equipment.setIdentifierAndType(equipmentId, type);
        final Map params = equipmentParams(equipment, commonParams);
        equipment.reset();
        return params;
    }

    /**
     * Build an equipment event with a level
     * @param equipmentId        Equipment's ID
     * @param type               Equipment's type
     * @param level              Equipment's level
     * @return event parameters along with common parameters
     */
    static Map equipmentValueEvent(final String equipmentId, final String type, final int level) {
        final Map commonParams = commonParams();
        equipment.setIdentifierTypeLevel(equipmentId, type, level);
        final Map params = equipmentParams(equipment, commonParams);
        equipment.reset();
        return params;
    }

    /**
     * Emits whatever the shared purchaseCoin holder currently contains, then clears it.
     */
    static Map flushPurchaseCoin() {
        final Map commonParams = commonParams();
        final Map params = purchaseCoinParams(purchaseCoin, commonParams);
        purchaseCoin.reset();
        return params;
    }
}
