package tw.drateria.adwall.custom;

import java.util.ArrayList;

/**
 * 任務清單
 */
public class OfferList extends ArrayList<Offer> {
}
