// Stands in for the backend's shop calls: timed products, categories, one-product exchanges and the cart's checkout.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.Backend.Answer;

import static stub.Members.arr;
import static stub.Members.auth;
import static stub.Members.find;
import static stub.Members.time;

public class Shop {

    static void register(Backend b) {
        for (JsonElement e : b.list("products")) { // sale times relative to the stand-in's start
            JsonObject p = e.getAsJsonObject();
            p.addProperty("StartDate", time(p.has("StartIn") ? p.remove("StartIn").getAsLong() : -86400));
            p.addProperty("ArriveDate", time(p.has("EndIn") ? p.remove("EndIn").getAsLong() : 30 * 86400));
        }
        b.api.put("ProductList", r -> products(b, 0));
        b.api.put("ProductInfo", r -> { // the product page, as cls.ProductInfo
            JsonObject p = find(b.list("products"), "ProductId", r.query.get("ProductId")), o = new JsonObject(), pic = new JsonObject();
            if (p == null) {
                return Answer.error(404, "查無此商品");
            }
            for (String k : new String[]{"ProductId", "ProductType", "ProductName", "Picture", "Bonus", "NowAmount"}) {
                o.add(k, p.get(k));
            }
            o.addProperty("Description", p.has("Office") ? "兌換地點：" + p.get("Office").getAsString() : "實體商品，兌換後寄送到府");
            pic.add("Picture", p.get("Picture"));
            pic.addProperty("PictureType", 1);
            JsonArray pictures = new JsonArray();
            pictures.add(pic);
            o.add("PictureList", pictures);
            return Answer.ok(o);
        });
        b.api.put("Category", r -> Answer.ok(b.list("categories")));
        b.api.put("CategoryList", r -> products(b, Integer.parseInt(r.query.get("CategoryId"))));
        b.api.put("VirtualOrders", auth(b, (r, m) -> order(b, m, r.json().getAsJsonArray(), null, 47, "虛擬商品兌換", false)));
        b.api.put("PhysicalOrders", auth(b, (r, m) -> {
            JsonObject o = r.json().getAsJsonObject();
            JsonObject contact = contact(o);
            Answer a = order(b, m, o.getAsJsonArray("PrductList"), contact, 70, "實體商品兌換", false);
            if (a.code != 200) {
                return a;
            }
            JsonArray out = new JsonArray(); // as cls.PhysicalExchangeResponse[]
            for (JsonElement e : o.getAsJsonArray("PrductList")) {
                JsonObject x = new JsonObject();
                x.add("ProductId", e.getAsJsonObject().get("ProductId"));
                x.addProperty("Sucess", true);
                x.addProperty("Message", "兌換成功，商品將寄送至 " + contact.get("Address").getAsString());
                out.add(x);
            }
            return Answer.ok(out);
        }));
        b.api.put("Checkout", auth(b, (r, m) -> {
            JsonObject o = r.json().getAsJsonObject();
            return order(b, m, o.getAsJsonArray("PrductList"), o.get("Address").getAsString().isEmpty() ? null : contact(o), 76, "購物車兌換", true);
        }));
    }

    /** the products of a category (0: the flash exchange), as cls.ProductItem */
    private static Answer products(Backend b, int categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("products")) {
            if (e.getAsJsonObject().get("CategoryId").getAsInt() == categoryId) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("ServerTime", time(0));
                out.add(p);
            }
        }
        return Answer.ok(out);
    }

    /** the shipping contact of an order body (cls.PhysicalOrders / cls.Checkout), as OrderDetail.Contact */
    private static JsonObject contact(JsonObject o) {
        JsonObject c = new JsonObject();
        c.addProperty("Address", o.get("City").getAsString() + o.get("Area").getAsString() + o.get("Address").getAsString());
        c.add("MemberName", o.get("Membername"));
        c.add("Tel", o.get("Tel"));
        return c;
    }

    /**
     * Exchanges the items (cls.BaseOrders) for the member's points: a product not on sale, past its maximum or short of
     * stock refuses the order (400: its reason, or for the cart the refused ids "12,34,"), as do too few points. Else
     * stock and points go down, the order is kept with a code per virtual unit, and the answer is cls.ExchangeResponse.
     */
    private static Answer order(Backend b, JsonObject m, JsonArray items, JsonObject contact, int useType, String what, boolean listRefused) {
        String now = time(0), why = null;
        StringBuilder refused = new StringBuilder();
        int total = 0;
        for (JsonElement e : items) {
            JsonObject p = find(b.list("products"), "ProductId", e.getAsJsonObject().get("ProductId").getAsInt());
            int n = e.getAsJsonObject().get("SellAmount").getAsInt();
            String no = p == null ? "查無此商品"
                    : p.get("StartDate").getAsString().compareTo(now) > 0 ? "商品尚未開放兌換"
                    : p.get("ArriveDate").getAsString().compareTo(now) < 0 ? "商品兌換已結束"
                    : p.get("NowAmount").getAsInt() <= 0 ? "商品已兌換完畢"
                    : n > p.get("NowAmount").getAsInt() ? "商品數量不足"
                    : n > p.get("MaxSell").getAsInt() ? "超過商品的最大兌換數量" : null;
            if (no != null) {
                why = no;
                refused.append(e.getAsJsonObject().get("ProductId").getAsInt()).append(',');
            } else {
                total += p.get("Bonus").getAsInt() * n;
            }
        }
        if (why != null) {
            return Answer.error(400, listRefused ? refused.toString() : why);
        }
        if (total > m.get("Point").getAsInt()) {
            return Answer.error(400, "點數不足，還差 " + (total - m.get("Point").getAsInt()) + " 點");
        }
        String id = String.valueOf(100000 + Members.next(b, "order"));
        JsonArray rows = new JsonArray(), codes = new JsonArray();
        for (JsonElement e : items) {
            JsonObject p = find(b.list("products"), "ProductId", e.getAsJsonObject().get("ProductId").getAsInt());
            int n = e.getAsJsonObject().get("SellAmount").getAsInt();
            p.addProperty("NowAmount", p.get("NowAmount").getAsInt() - n);
            for (int i = 0; i < n; i++) {
                JsonObject row = new JsonObject();
                if (p.get("ProductType").getAsInt() == 2) {
                    int s = Members.next(b, "coupon");
                    row.add("ProductId", p.get("ProductId"));
                    row.add("Office", p.get("Office"));
                    row.addProperty("CouponCode", String.format("%d%06d", p.get("ProductId").getAsInt(), s));
                    row.addProperty("Password", String.format("%04d", s * 7919 % 10000));
                    row.addProperty("ArriveDate", time(30 * 86400));
                    codes.add(row.deepCopy());
                }
                row.add("ProductName", p.get("ProductName"));
                row.add("ProductImg", p.get("Picture"));
                row.add("Bonus", p.get("Bonus"));
                rows.add(row);
            }
        }
        JsonObject order = new JsonObject(); // as cls.OrderDetail
        order.addProperty("OrderId", id);
        order.addProperty("CreatDate", now);
        order.addProperty("Deduction", total);
        order.add("ProductList", rows);
        order.add("Contact", contact == null ? new JsonObject() : contact);
        arr(m, "Orders").add(order);
        Members.points(m, -total, useType, what, what + "_" + id);
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", id);
        o.addProperty("Message", "兌換成功");
        o.add("VirtualProductList", codes);
        return Answer.ok(o);
    }
}
