package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        System.setProperty("stub.http.port", "0");
        System.setProperty("stub.ntp.port", "0");
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty("stub.http.port");
        System.clearProperty("stub.ntp.port");
    }

    @Test
    public void adListGivesTheStartUpAdsInShowSeqOrder() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.httpPort() + "/api/ADList").openConnection();
        assertEquals(200, c.getResponseCode());
        JsonArray ads = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonArray();
        assertEquals(2, ads.size());
        assertEquals(1, ads.get(0).getAsJsonObject().get("ShowSeq").getAsInt());
        assertEquals(2, ads.get(1).getAsJsonObject().get("ShowSeq").getAsInt());
        assertEquals(new HashSet<>(Arrays.asList("UnitTitle", "Describe", "ImgPath", "PageLink", "MoviePath", "ShowSeq")),
                ads.get(0).getAsJsonObject().keySet());
    }

    @Test
    public void sntpAnswersWithTheCurrentTime() throws Exception {
        byte[] request = new byte[48];
        request[0] = 0x1b; // version 3, mode 3 (client)
        ByteBuffer.wrap(request).putLong(40, 0x1234567890abcdefL);
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(5000);
            s.send(new DatagramPacket(request, 48, InetAddress.getByName("127.0.0.1"), backend.ntpPort()));
            DatagramPacket p = new DatagramPacket(new byte[48], 48);
            s.receive(p);
            ByteBuffer reply = ByteBuffer.wrap(p.getData());
            assertEquals(4, reply.get(0) & 7);
            assertEquals(1, reply.get(1));
            assertEquals(0x1234567890abcdefL, reply.getLong(24));
            long seconds = (reply.getInt(40) & 0xffffffffL) - 2208988800L;
            assertTrue(Math.abs(seconds * 1000 - System.currentTimeMillis()) < 5000);
        }
    }
}
