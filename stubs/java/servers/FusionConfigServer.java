/*
 * Replaces the fusion config service of the one-key login (https://tnc.aplusunion.com/tnc/client/
 * threeFuse/config4appid and check4appid, used by com.obnolio.loginmobileauth.AuthImpl). It
 * listens on 127.0.0.3:443, the address of tnc.aplusunion.com in the hosts file of the runs. The
 * apps it knows, with their appKey, package and the operator ids and keys, come from the data file
 * servers/fusion_apps.json (a resource of the stubs); an operator entry or the China Telecom
 * verify pair with newAppId/newAppKey has been given a new pair. Each request's sign is checked
 * with ConstUtils.buildSign and the app's appKey. check4appid answers checkFlag "1" with the
 * current pair when the client's pair is not the current one, else "0".
 * Results: "0" ok, 200101 unknown app, 200102 bad sign, 200103 operator not configured,
 * 200104 package not registered for the app.
 */
package servers;

import com.obnolio.loginmobileauth.Utils.ConstUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class FusionConfigServer {
    public static final String ADDRESS = "127.0.0.3";
    public static final int PORT = 443;
    private static final String PATH = "/tnc/client/threeFuse/";

    private final HttpsServer server;
    private final JSONObject apps;

    private FusionConfigServer(HttpsServer server, JSONObject apps) {
        this.server = server;
        this.apps = apps;
    }

    /** Starts the service at tnc.aplusunion.com's address, waiting up to 10 s for the port. */
    public static FusionConfigServer start() throws IOException {
        JSONObject apps = loadApps();
        HttpsServer httpsServer = null;
        for (int attempt = 0; httpsServer == null; attempt++) {
            try {
                httpsServer = LocalHttpsServer.create(ADDRESS, PORT);
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        final FusionConfigServer fusion = new FusionConfigServer(httpsServer, apps);
        httpsServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                fusion.handle(exchange);
            }
        });
        httpsServer.start();
        return fusion;
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject loadApps() throws IOException {
        try (InputStream in = FusionConfigServer.class.getResourceAsStream("fusion_apps.json")) {
            if (in == null) {
                throw new IOException("servers/fusion_apps.json not on the classpath");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONObject header;
        JSONObject body;
        try {
            JSONObject msgReq = new JSONObject(new String(LocalHttpsServer.readBody(exchange), StandardCharsets.UTF_8))
                    .getJSONObject("msgReq");
            header = msgReq.getJSONObject("msgHeader");
            body = msgReq.getJSONObject("msgBody");
        } catch (JSONException e) {
            LocalHttpsServer.reply(exchange, 400, "text/plain", "bad request");
            return;
        }
        JSONObject answer;
        if ("config4appid".equals(name) && "POST".equals(exchange.getRequestMethod())) {
            answer = config(header.optString("appId"), body);
        } else if ("check4appid".equals(name) && "POST".equals(exchange.getRequestMethod())) {
            answer = check(header.optString("appId"), body);
        } else {
            LocalHttpsServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        JSONObject msgHeader = new JSONObject();
        JSONObject msgResp = new JSONObject();
        try {
            msgHeader.put("msgType", name + "Resp");
            msgHeader.put("version", "1.0");
            msgHeader.put("appId", header.optString("appId"));
            msgResp.put("msgHeader", msgHeader);
            msgResp.put("msgBody", answer);
            LocalHttpsServer.reply(exchange, 200, "application/json", new JSONObject().put("msgResp", msgResp).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject config(String appId, JSONObject body) {
        JSONObject app = apps.optJSONObject(appId);
        if (app == null) {
            return result("200101");
        }
        String sign = ConstUtils.buildSign(1, body.optString("userIP"), body.optString("ua"),
                body.optString("userIMEI"), body.optString("userIMSI"), body.optString("ext"),
                body.optString("clientState"), body.optString("systemTime"), body.optString("packageName"),
                null, null, null, null, app.optString("appKey"));
        String refused = refuse(app, body, sign);
        if (refused != null) {
            return result(refused);
        }
        JSONObject answer = result("0");
        JSONObject operators = app.optJSONObject("operators");
        String[] names = {"cmcc", "ctcc", "cucc"};
        try {
            for (int i = 0; i < names.length; i++) {
                JSONObject pair = operators.optJSONObject(String.valueOf(i + 1));
                if (pair != null) {
                    answer.put(names[i] + "AppId", pair.optString("appId"));
                    answer.put(names[i] + "AppKey", pair.optString("appKey"));
                }
            }
            JSONObject verify = app.optJSONObject("ctccVerify");
            if (verify != null) {
                answer.put("ext", "verifyId:" + verify.optString("appId") + ",verifyKey:" + verify.optString("appKey"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private JSONObject check(String appId, JSONObject body) {
        JSONObject app = apps.optJSONObject(appId);
        if (app == null) {
            return result("200101");
        }
        String operatorType = body.optString("operatorType");
        String capabilityType = body.optString("capabilityType");
        String sign = ConstUtils.buildSign(2, body.optString("userIP"), null, null, null, body.optString("ext"),
                body.optString("clientState"), body.optString("systemTime"), body.optString("packageName"),
                body.optString("oldAppId"), body.optString("oldAppKey"), operatorType, capabilityType,
                app.optString("appKey"));
        String refused = refuse(app, body, sign);
        if (refused != null) {
            return result(refused);
        }
        JSONObject pair = "2".equals(operatorType) && "2".equals(capabilityType)
                ? app.optJSONObject("ctccVerify") : app.optJSONObject("operators").optJSONObject(operatorType);
        if (pair == null) {
            return result("200103");
        }
        String currentId = pair.optString("newAppId", pair.optString("appId"));
        String currentKey = pair.optString("newAppKey", pair.optString("appKey"));
        JSONObject answer = result("0");
        try {
            if (currentId.equals(body.optString("oldAppId")) && currentKey.equals(body.optString("oldAppKey"))) {
                answer.put("checkFlag", "0");
            } else {
                answer.put("checkFlag", "1");
                answer.put("newAppId", currentId);
                answer.put("newAppKey", currentKey);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /** The refusing result code, or null when the package and sign are right. */
    private static String refuse(JSONObject app, JSONObject body, String sign) {
        if (!app.optString("packageName").equals(body.optString("packageName"))) {
            return "200104";
        }
        return sign.equals(body.optString("sign")) ? null : "200102";
    }

    private static JSONObject result(String code) {
        try {
            return new JSONObject().put("result", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
