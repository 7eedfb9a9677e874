// Stand-in for the Wi-Fi portal's outer address of the mobile platform (part of the stand-in server).
package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** /rsmas2/app/wifi/auth?user=  lets that user through the office Wi-Fi portal (kept in the rows "wifiusers"). */
public class WifiPortal implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        if (!r.path.equals("/rsmas2/app/wifi/auth")) {
            return null;
        }
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("user", String.valueOf(r.q.get("user")));
        server.rows("wifiusers").add(user);
        return "{\"success\":\"true\"}";
    }
}
