// Stand-in for the payment-order service of the mobile platform (part of the stand-in server).
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * /rsmas2/app/pay/order  item=   opens an order for the item, kept unpaid in the rows "orders", and
 * answers the parameters that the WeChat SDK needs to ask for its payment (merchant, prepay id, nonce,
 * time, MD5 sign with the merchant key of data/pay.json). Nothing is ever marked paid here: the
 * payment itself is WeChat's.
 */
public class Pay implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        if (!r.path.equals("/rsmas2/app/pay/order")) {
            return null;
        }
        Map<String, String> merchant = StandInServer.GSON.<Map<String, String>>fromJson(server.read("pay.json"), Map.class);
        List<Map<String, String>> orders = server.rows("orders");
        Map<String, String> order = new LinkedHashMap<String, String>();
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("item", Places.decode(r.q.get("item")));
        order.put("status", "NOTPAY");
        orders.add(order);
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appid", merchant.get("appid"));
        params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        params.put("package", "Sign=WXPay");
        params.put("partnerid", merchant.get("partnerid"));
        params.put("prepayid", order.get("prepayid"));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        params.put("sign", md5(s.append("key=").append(merchant.get("key")).toString()));
        return "{\"success\":\"true\",\"params\":" + StandInServer.GSON.toJson(params) + "}";
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
