/*
 * Replaces the org.ox verification platform, which cannot be had: the server list that InitTask
 * reads from https://index.config-host.example:6002/server_list.html (127.0.0.2:6002 through the
 * hosts file) and the verification server it lists, https://localhost:<free port>. Its data
 * (registered apps with their secrets, AES keys and one-key supplier ids, which are apps of the
 * fusion config service, token lifetime, SDK config) comes from servers/ox_platform.json (a
 * resource of the stubs). Endpoints: fetchConfig, Developer/init (app id
 * and Digest.hash signature check, token, uid, onekey_info), getTelByOperator, verifyByOneKey,
 * verifyBySmsStart/Check, commandPush and the multipart log upload. Bodies the SDK encrypts
 * (uid + Base64 AES/ECB) are decrypted with the app's key. Sent SMS land in smsOutbox, since no
 * phone receives them; log windows are pushed with pushLogCommand; uploads are stored in uploadDir.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ox.core.util.codec.Digest;

public class OxPlatformServer {
    private static final String API = "/req/api/client/";
    private static OxPlatformServer running;

    private final JSONObject data;
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(); // app_token -> session
    private final Map<String, String[]> smsOrders = new HashMap<>(); // order id -> {tel, code}
    private final Map<String, JSONObject> logCommands = new HashMap<>(); // app_id -> command
    private final Set<String> resolvedPhones = new HashSet<>(); // uid|phone from getTelByOperator
    private final SecureRandom random = new SecureRandom();
    private HttpsServer listServer, verifyServer;

    /** Every SMS the platform sent: {tel, text}. */
    public final List<String[]> smsOutbox = new CopyOnWriteArrayList<>();
    /** verifyByOneKey failure reports (verify_type 0) as received. */
    public final List<JSONObject> failureReports = new CopyOnWriteArrayList<>();
    public final File uploadDir;
    public volatile int initCount;

    private static class Session {
        String appId, uid;
        long expires;
    }

    private OxPlatformServer(JSONObject data) throws Exception {
        this.data = data;
        JSONArray list = data.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            apps.put(list.getJSONObject(i).getString("app_id"), list.getJSONObject(i));
        }
        uploadDir = Files.createTempDirectory("ox-uploads").toFile();
    }

    /** Starts both servers once per JVM and returns the running instance. */
    public static synchronized OxPlatformServer start() throws Exception {
        if (running == null) {
            OxPlatformServer server;
            try (InputStream in = OxPlatformServer.class.getResourceAsStream("ox_platform.json")) {
                server = new OxPlatformServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            server.verifyServer = LocalHttpsServer.create("127.0.0.1", 0);
            server.verifyServer.createContext("/", server::handleApi);
            server.verifyServer.start();
            server.listServer = LocalHttpsServer.create("127.0.0.2", 6002);
            server.listServer.createContext("/server_list.html", server::handleServerList);
            server.listServer.start();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.listServer.stop(0);
            running.verifyServer.stop(0);
            running = null;
        }
    }

    /** The platform operator asks the app's devices for their logs of [beginTime, endTime]. */
    public synchronized void pushLogCommand(String appId, String devId, String uId, long beginTime, long endTime) throws Exception {
        logCommands.put(appId, new JSONObject().put("app_id", appId).put("dev_id", devId).put("u_id", uId)
                .put("begin_time", beginTime).put("end_time", endTime));
    }

    public String verificationServer() {
        return "https://localhost:" + verifyServer.getAddress().getPort();
    }

    private void handleServerList(HttpExchange exchange) throws IOException {
        String address = verificationServer();
        reply(exchange, "{\"code\":\"00000\",\"server_address_list\":{\"svc_verification\":\"" + address
                + "\",\"svc_report\":\"" + address + "\"}}");
    }

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(API + "Sdk/fetchConfig")) {
                reply(exchange, new JSONObject(data.getJSONObject("config").toString()).put("code", "00000").toString());
                return;
            }
            byte[] raw = LocalHttpsServer.readBody(exchange);
            if (path.equals(API + "Log/uploadLog")) {
                reply(exchange, uploadLog(exchange, raw).toString());
                return;
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getQuery();
            JSONObject request = query != null && query.contains("encrypt=1") ? decrypt(body) : new JSONObject(body);
            if (request == null) {
                reply(exchange, result("10002", "解密失败").toString());
            } else if (path.equals(API + "Developer/init")) {
                reply(exchange, init(request).toString());
            } else {
                Session session = sessions.get(request.optString("app_token"));
                if (session == null || session.expires < System.currentTimeMillis() || !session.uid.equals(request.optString("uid"))) {
                    reply(exchange, result("15001", "app_token 无效或已过期").toString());
                    return;
                }
                JSONObject answer = handleSessionApi(path.substring(API.length()), session, request);
                if (answer == null) {
                    LocalHttpsServer.reply(exchange, 404, "application/json", result("10004", "接口不存在").toString());
                } else {
                    reply(exchange, answer.toString());
                }
            }
        } catch (Exception e) {
            LocalHttpsServer.reply(exchange, 500, "application/json", "{\"code\":\"10003\",\"msg\":\"" + e + "\"}");
        }
    }

    private JSONObject handleSessionApi(String api, Session session, JSONObject request) throws Exception {
        switch (api) {
            case "Sdk/verifyBySmsStart":
                return smsStart(request);
            case "Sdk/verifyBySmsCheck":
                return smsCheck(request);
            case "Sdk/getTelByOperator":
                return telByOperator(session, request);
            case "Sdk/verifyByOneKey":
                return verifyByOneKey(session, request);
            case "Command/commandPush":
                JSONObject command = logCommands.remove(session.appId);
                return command == null ? result("13001", "无日志命令") : result("00000", "success").put("command", command.toString());
            default:
                return null;
        }
    }

    private JSONObject init(JSONObject request) throws Exception {
        initCount++;
        JSONObject app = apps.get(request.optString("app_id"));
        if (app == null) {
            return result("11001", "app_id 不存在");
        }
        String signature = Digest.hash(app.getString("app_id") + app.getString("app_secret") + request.optString("current_time"));
        if (!signature.equals(request.optString("app_signature"))) {
            return result("11002", "签名错误");
        }
        Session session = new Session();
        session.appId = app.getString("app_id");
        session.uid = request.optString("uid");
        if (session.uid.length() != 10) {
            session.uid = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
        }
        long activeTime = data.getLong("active_time");
        session.expires = System.currentTimeMillis() + activeTime * 1000;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);

        JSONObject onekey = new JSONObject().put("aes_key", app.getString("aes_key"))
                .put("supplier_app_id", app.getString("supplier_app_id")).put("supplier_app_key", app.getString("supplier_app_key"));
        String encoded = Base64.getEncoder().encodeToString(onekey.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder shifted = new StringBuilder();
        for (char c : encoded.toCharArray()) {
            shifted.append((char) (c - 5));
        }
        return result("00000", "success").put("active_time", String.valueOf(activeTime))
                .put("server_time", (int) (System.currentTimeMillis() / 1000)).put("app_token", token)
                .put("uid", session.uid).put("onekey_info", shifted.toString());
    }

    /** Body: uid + Base64(AES/ECB/PKCS5Padding(json)) under the key of the uid's app. */
    private JSONObject decrypt(String body) throws Exception {
        for (Session session : sessions.values()) {
            if (body.startsWith(session.uid)) {
                byte[] key = apps.get(session.appId).getString("aes_key").getBytes(StandardCharsets.UTF_8);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                byte[] clear = cipher.doFinal(Base64.getDecoder().decode(body.substring(session.uid.length())));
                return new JSONObject(new String(clear, StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    private JSONObject smsStart(JSONObject request) throws Exception {
        String tel = request.optString("tel");
        if (!tel.matches("1\\d{10}")) {
            return result("12001", "手机号格式错误");
        }
        String orderId = "SMS" + System.currentTimeMillis() + random.nextInt(1000);
        String code = String.format("%06d", random.nextInt(1000000));
        smsOrders.put(orderId, new String[]{tel, code});
        smsOutbox.add(new String[]{tel, "您的验证码是 " + code + "，5分钟内有效。"});
        return result("00000", "验证码已发送").put("verify_order_id", orderId);
    }

    private JSONObject smsCheck(JSONObject request) throws Exception {
        String[] order = smsOrders.get(request.optString("verify_order_id"));
        if (order == null) {
            return result("12003", "验证单不存在");
        }
        if (!order[1].equals(request.optString("sms_code"))) {
            return result("12002", "验证码错误");
        }
        smsOrders.remove(request.optString("verify_order_id"));
        return result("00000", "验证通过").put("tel", order[0]).put("verify_token", UUID.randomUUID().toString());
    }

    private JSONObject telByOperator(Session session, JSONObject request) throws Exception {
        String token = request.optString("dev_token");
        String phone = OperatorNetwork.phoneOf(token);
        if (phone == null || !request.optString("operator_type").equals(OperatorNetwork.operatorOfToken(token))) {
            return result("16001", "运营商 token 无效");
        }
        resolvedPhones.add(session.uid + "|" + phone);
        return result("00000", "success").put("", phone);
    }

    private JSONObject verifyByOneKey(Session session, JSONObject request) throws Exception {
        if ("0".equals(request.optString("verify_type"))) {
            failureReports.add(request);
            return result("00000", "已记录");
        }
        String phone = request.optString("");
        if (!resolvedPhones.contains(session.uid + "|" + phone)) {
            return result("16002", "手机号未经运营商认证");
        }
        return result("00000", "验证成功").put("", phone).put("verify_token", UUID.randomUUID().toString())
                .put("order_bill", "OB" + System.currentTimeMillis()).put("request_id", request.optString("request_id"));
    }

    /** multipart/form-data: common params as fields, the file under the part "logFile". */
    private JSONObject uploadLog(HttpExchange exchange, byte[] raw) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        List<String[]> files = new ArrayList<>();
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                files.add(new String[]{head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content});
            } else {
                fields.put(name, content);
            }
        }
        Session session = sessions.get(fields.get("app_token"));
        if (session == null || files.isEmpty()) {
            return result("15001", "app_token 无效或无文件");
        }
        File dir = new File(uploadDir, session.uid);
        dir.mkdirs();
        for (String[] file : files) {
            Files.write(new File(dir, new File(file[0]).getName()).toPath(), file[1].getBytes(StandardCharsets.ISO_8859_1));
        }
        return result("00000", "上传成功");
    }

    private static JSONObject result(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        LocalHttpsServer.reply(exchange, 200, "application/json;charset=utf-8", body);
    }
}
