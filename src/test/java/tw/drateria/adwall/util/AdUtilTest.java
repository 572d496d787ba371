package tw.drateria.adwall.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.NativeProvider;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    @Test
    public void requestIsSignedAndSealedWithTheNativeKey() throws Exception {
        OfferWallConfig.context = RuntimeEnvironment.getApplication();
        OfferWallConfig.appKey = "app-key";
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "2");

        String sealed = AdUtil.buildSignedParams(params).get("__wm");

        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NativeProvider.invoke3().getBytes(), "DESede"));
        byte[] bytes = new byte[sealed.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(sealed.substring(2 * i, 2 * i + 2), 16);
        TreeMap<String, String> sent = new TreeMap<String, String>();
        for (String pair : new String(cipher.doFinal(bytes), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            sent.put(kv[0], kv[1]);
        }
        assertEquals("2", sent.get("page"));
        assertEquals("app-key", sent.get("appId"));
        assertEquals(Arrays.asList("appId", "page", "ptnUser", "serial", "sign", "time", "version"),
                Arrays.asList(sent.keySet().toArray()));

        String sign = sent.remove("sign");
        StringBuilder values = new StringBuilder();
        for (String value : sent.values()) values.append(value);
        assertEquals(AdUtil.md5(values + NativeProvider.invoke3()), sign);
    }
}
