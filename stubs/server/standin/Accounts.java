// Stand-in for the account services of the mobile platform (part of the stand-in server): SMS codes,
// registration and password changes on the users that StandInServer keeps in memory.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Served paths:
 *   /rsmas2/mdm/register?usercode=&registercode=[&password=]   registration and forgotten password
 *       (LoginModel.verified: 0 no such user, 1 code sent, 2 wrong code, 3 code right, 4 no password, 8 password set)
 *   /portal/public/apps/updatePwd.action?pendingUserUuid=&oldPwd=&newPwd=&cfmPwds=   {result, msg}
 *   /rsmas2/app/me       the logged-in user (JSESSIONID) as InfoValueModel, with its header UserInfo2
 *   /rsmas2/app/avatar   the avatar picture, data/avatar.png
 * An SMS code (six random digits) goes to the user's phone: the file target/standin/outbox/MOBILE.txt
 * (the outbox the gateway stand-in writes, -Dsp.outbox), read with the step type:ID=@FILE; it is kept until used.
 */
public class Accounts implements StandInServer.Area {
    private final Map<String, String> sent = new HashMap<String, String>();

    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        if (r.path.equals("/rsmas2/mdm/register")) {
            return "{\"success\":\"true\",\"error\":\"\",\"authenticated\":\"\",\"verified\":\"" + register(server, r.q) + "\"}";
        } else if (r.path.equals("/portal/public/apps/updatePwd.action")) {
            for (Map<String, String> u : server.users()) {
                if (!u.get("uuid").equals(r.q.get("pendingUserUuid"))) {
                    continue;
                } else if (!u.get("password").equals(r.q.get("oldPwd"))) {
                    return "{\"result\":\"false\",\"msg\":\"原密码错误\"}";
                } else if (String.valueOf(r.q.get("newPwd")).isEmpty() || !r.q.get("newPwd").equals(r.q.get("cfmPwds"))) {
                    return "{\"result\":\"false\",\"msg\":\"两次输入的密码不一致\"}";
                }
                u.put("password", r.q.get("newPwd"));
                return "{\"result\":\"true\",\"msg\":\"密码修改成功，请重新登录\"}";
            }
            return "{\"result\":\"false\",\"msg\":\"用户不存在\"}";
        } else if (r.path.equals("/rsmas2/app/me")) {
            for (Map<String, String> u : server.users()) {
                if (u.get("uuid").equals(server.sessionUser(r.ex))) {
                    Map<String, String> head = new HashMap<String, String>();
                    head.put("userName", u.get("name"));
                    head.put("userIDCard", u.get("department") + " " + u.get("post"));
                    head.put("usericon", Apps.origin(r) + "/rsmas2/app/avatar?user=" + u.get("uuid"));
                    head.put("background", "#1E88E5");
                    head.put("userNameColor", "#FFFFFF");
                    head.put("userIDCardColor", "#FFFFFF");
                    return "{\"success\":\"true\",\"data\":[" + StandInServer.GSON.toJson(u) + "],\"UserInfo2\":" + StandInServer.GSON.toJson(head) + "}";
                }
            }
            return "{\"success\":\"false\",\"error\":\"未登录\"}";
        } else if (r.path.equals("/rsmas2/app/avatar")) {
            r.ex.getResponseHeaders().set("Content-Type", "image/png");
            StandInServer.send(r.ex, 200, Files.readAllBytes(new File(server.data, "avatar.png").toPath()));
            return "";
        }
        return null;
    }

    private String register(StandInServer server, Map<String, String> q) throws IOException {
        String code = String.valueOf(q.get("registercode"));
        String password = q.get("password");
        for (Map<String, String> u : server.users()) {
            if (!u.get("user").equals(q.get("usercode")) && !u.get("mobile").equals(q.get("usercode"))) {
                continue;
            } else if (code.isEmpty()) {
                send(u.get("mobile"));
                return "1";
            } else if (!code.equals(sent.get(u.get("mobile")))) {
                return "2";
            } else if (password == null) {
                return "3";
            } else if (password.isEmpty()) {
                return "4";
            }
            sent.remove(u.get("mobile"));
            u.put("password", password);
            if (u.get("authenticated").equals("7")) {
                u.put("authenticated", "1");
            }
            return "8";
        }
        return "0";
    }

    /** A login of a user who needs an SMS code: without a code one is sent (2); the right code logs in (1), another is refused (3). */
    String smsLogin(Map<String, String> u, String code) throws IOException {
        if (code == null || code.isEmpty()) {
            send(u.get("mobile"));
            return "2";
        }
        if (!code.equals(sent.get(u.get("mobile")))) {
            return "3";
        }
        sent.remove(u.get("mobile"));
        return "1";
    }

    private synchronized void send(String mobile) throws IOException {
        String code = String.format("%06d", new Random().nextInt(1000000));
        sent.put(mobile, code);
        File outbox = new File(System.getProperty("sp.outbox", "target/standin/outbox"));
        outbox.mkdirs();
        Files.write(new File(outbox, mobile + ".txt").toPath(), code.getBytes(StandardCharsets.UTF_8));
    }
}
