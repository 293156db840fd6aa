/*
 * Stands in for WeChat's OAuth service (https://api.weixin.qq.com, a sign-in service; mapped to
 * 127.0.0.4 by the hosts file). sns/oauth2/access_token turns an app id and authorization code
 * into an access token and the user's openid (derived from app id and code); sns/userinfo answers
 * the user's profile for a token it issued together with that token's openid.
 */
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatOAuthServer {
    private final Map<String, String> openidByToken = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private WeChatOAuthServer() throws IOException {
        server = LocalHttpsServer.create("127.0.0.4", 443);
        server.createContext("/sns/oauth2/access_token", this::accessToken);
        server.createContext("/sns/userinfo", this::userInfo);
    }

    public static WeChatOAuthServer start() throws IOException {
        WeChatOAuthServer s = new WeChatOAuthServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String appid = query.get("appid");
        String code = query.get("code");
        Map<String, Object> answer = new LinkedHashMap<>();
        // Any non-empty secret and code are accepted here, and the same code can be exchanged
        // again for a new token with the same openid; WeChat checks the secret against the app and
        // takes each code only once.
        if (isEmpty(appid) || isEmpty(query.get("secret")) || isEmpty(code)
                || !"authorization_code".equals(query.get("grant_type"))) {
            answer.put("errcode", 40029);
            answer.put("errmsg", "invalid code");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            String openid = "o" + sha256(appid + ":" + code).substring(0, 27);
            openidByToken.put(token, openid);
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            answer.put("openid", openid);
            answer.put("scope", "snsapi_userinfo");
        }
        System.out.println("WeChat OAuth: access_token for code " + code + " -> " + answer);
        LocalHttpsServer.reply(exchange, 200, "application/json", new Gson().toJson(answer));
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String openid = query.get("openid");
        Map<String, Object> answer = new LinkedHashMap<>();
        // A token here never expires, although expires_in says 7200, and the answer holds only
        // openid and nickname; WeChat rejects expired tokens and also returns fields such as sex,
        // city and headimgurl.
        if (openid == null || !openid.equals(openidByToken.get(String.valueOf(query.get("access_token"))))) {
            answer.put("errcode", 40001);
            answer.put("errmsg", "invalid credential");
        } else {
            answer.put("openid", openid);
            answer.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
        }
        System.out.println("WeChat OAuth: userinfo for " + openid + " -> " + answer);
        LocalHttpsServer.reply(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer));
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
