package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 and a
 * free port that keeps accounts, QR codes with their input fields, check-ins and uploaded images
 * in memory, seeded from stubs/backend/seed.json, and answers the app's json/*.php requests from
 * that state. QR images are real PNGs made with zxing, served under /qr/.
 */
public final class BackendServer {
    private final HttpServer server;
    private final JSONArray texts;
    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> qrCodes = new ArrayList<>();
    public final List<JSONObject> checkIns = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<>());
    private int nextId = 1000;

    private BackendServer() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        texts = seed.getJSONArray("TEXTS");
        for (int i = 0; i < seed.getJSONArray("ACCOUNTS").length(); i++) {
            accounts.add(seed.getJSONArray("ACCOUNTS").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("QR_CODES").length(); i++) {
            qrCodes.add(seed.getJSONArray("QR_CODES").getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    /** Scheme, host and port, the value for the app's "snt.server" setting. */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject qrByCode(String code) {
        for (JSONObject qr : qrCodes) {
            if (qr.optString("TRACKING_CODE").equalsIgnoreCase(code)) {
                return qr;
            }
        }
        return null;
    }

    private JSONObject qrById(String id) {
        for (JSONObject qr : qrCodes) {
            if (qr.optString("PK_QR_MASTER").equals(id)) {
                return qr;
            }
        }
        return null;
    }

    private JSONObject account(String key, String value) {
        for (JSONObject account : accounts) {
            if (account.optString(key).equalsIgnoreCase(value)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        String type = "application/json";
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Object answer;
            synchronized (this) {
                if (path.startsWith("/qr/") && path.endsWith(".png")) {
                    answer = qrImage(qrById(path.substring(4, path.length() - 4)));
                    type = "image/png";
                } else if (path.equals("/json/upload_images.php")) {
                    answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JSONObject params = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
                    answer = answer(path.substring(path.lastIndexOf('/') + 1), query, params);
                }
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            reply = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            return;
        } finally {
            exchange.getRequestBody().close();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object answer(String endpoint, Map<String, String> query, JSONObject params) throws Exception {
        switch (endpoint) {
            case "get_text.php":
                return texts;
            case "login.php": {
                JSONObject account = account("EMAIL", params.optString("EMAIL"));
                if (account == null || !account.getString("PASSWORD").equals(params.optString("PASSWORD"))) {
                    return new JSONObject().put("STATUS", 0);
                }
                return new JSONObject().put("STATUS", 1).put("PK_ACCOUNT", account.getInt("PK_ACCOUNT")).put("PK_USER", account.getInt("PK_USER"));
            }
            case "create_account.php": {
                if (account("EMAIL", params.optString("EMAIL")) != null) {
                    return new JSONObject().put("SUCCESS", 0).put("MESSAGE", "This email is already registered");
                }
                JSONObject account = new JSONObject(params.toString()).put("PK_ACCOUNT", ++nextId).put("PK_USER", ++nextId).put("QR_TYPE", 1);
                accounts.add(account);
                return new JSONObject().put("SUCCESS", 1).put("MESSAGE", "Your account is ready")
                        .put("PK_ACCOUNT", account.getInt("PK_ACCOUNT")).put("PK_USER", account.getInt("PK_USER"));
            }
            case "list_qr_codes.php": {
                JSONObject account = account("PK_ACCOUNT", query.get("id"));
                if (account == null) {
                    return null;
                }
                JSONArray list = new JSONArray();
                for (JSONObject qr : qrCodes) {
                    if (qr.getString("PK_ACCOUNT").equals(account.getString("PK_ACCOUNT"))) {
                        list.put(new JSONObject().put("PK_QR_MASTER", qr.getInt("PK_QR_MASTER")).put("NAME", qr.getString("NAME")));
                    }
                }
                return new JSONObject().put("QR_TYPE", account.getInt("QR_TYPE"))
                        .put("TITLE", account.optString("BUSINESS_NAME", account.optString("NAME"))).put("QR_CODES", list);
            }
            case "get_qr_code.php": {
                JSONObject qr = qrById(query.get("PK_QR_MASTER"));
                return qr != null && qr.getString("PK_ACCOUNT").equals(query.get("PK_ACCOUNT")) ? qr : null;
            }
            case "check_duplicate_tracking_code.php": {
                JSONObject qr = qrByCode(query.get("code"));
                if (qr != null && !qr.getString("PK_QR_MASTER").equals(query.get("PK_QR_MASTER"))) {
                    return new JSONObject().put("SUCCESS", 0).put("MESSAGE", "This code is already taken");
                }
                return new JSONObject().put("SUCCESS", 1);
            }
            case "create_qr_code.php":
            case "edit_qr_code.php":
                return saveQr(endpoint.startsWith("edit") ? qrById(params.optString("PK_QR_MASTER")) : null, params);
            case "get_qr_details.php":
                return details(qrById(query.get("id")));
            case "get_qr_details_by_code.php":
                return details(qrByCode(query.get("id")));
            case "data.php":
            case "data_by_code.php": {
                JSONObject qr = endpoint.equals("data.php") ? qrById(params.optString("QRCodeID")) : qrByCode(params.optString("QR_CODE"));
                if (qr == null) {
                    return new JSONObject().put("SUCCESS", 0).put("MESSAGE", "Unknown code");
                }
                checkIns.add(params.put("PK_QR_MASTER", qr.getInt("PK_QR_MASTER")));
                return new JSONObject().put("SUCCESS", 1);
            }
            default:
                return null;
        }
    }

    private JSONObject saveQr(JSONObject qr, JSONObject params) throws Exception {
        if (qr == null) {
            qr = new JSONObject().put("PK_QR_MASTER", ++nextId).put("ALLOW_MULTIPLE_SCAN", 0).put("SHOW_INPUT_AS_BUTTON", 0);
            qrCodes.add(qr);
        }
        for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("PK_QR_MASTER") && !key.equals("INPUT_FIELDS")) {
                qr.put(key, params.get(key));
            }
        }
        JSONArray fields = new JSONArray();
        JSONArray posted = params.optJSONArray("INPUT_FIELDS");
        for (int i = 0; posted != null && i < posted.length(); i++) {
            fields.put(new JSONObject().put("PK_QR_USER_INPUT_FIELD", ++nextId).put("LABEL", posted.getJSONObject(i).getString("LABEL")));
        }
        String message = qr.optString("TEXT_MSG").isEmpty() ? qr.optString("ACK_MSG") : qr.optString("TEXT_MSG");
        qr.put("INPUT_FIELDS", fields).put("NAME", qr.optString("TRACKING_CODE")).put("FORM_TITLE", qr.optString("TRACKING_CODE"))
                .put("RETURN_MSG", message.isEmpty() ? "Thank you for checking in" : message);
        JSONObject account = account("PK_ACCOUNT", qr.optString("PK_ACCOUNT"));
        if (account != null) {
            account.put("QR_TYPE", qr.getInt("QR_TYPE"));
        }
        return new JSONObject().put("SUCCESS", 1).put("PK_QR_MASTER", qr.getInt("PK_QR_MASTER"))
                .put("QR_IMAGE_URL", origin() + "/qr/" + qr.getInt("PK_QR_MASTER") + ".png");
    }

    private static JSONObject details(JSONObject qr) throws Exception {
        if (qr == null) {
            return new JSONObject().put("IS_INVALID_CODE", 1).put("RETURN_MSG", "This code is not known").put("FORM_TITLE", "");
        }
        JSONArray fields = qr.getJSONArray("INPUT_FIELDS");
        return new JSONObject().put("IS_INVALID_CODE", 0).put("RETURN_MSG", qr.getString("RETURN_MSG"))
                .put("FORM_TITLE", qr.getString("FORM_TITLE")).put("ALLOW_MULTIPLE_SCAN", qr.getInt("ALLOW_MULTIPLE_SCAN"))
                .put("SHOW_INPUT_AS_BUTTON", qr.getInt("SHOW_INPUT_AS_BUTTON"))
                .put("HAS_USER_INPUT_FIELDS", fields.length() > 0 ? 1 : 0).put("INPUT_FIELDS", fields);
    }

    /** The JSON that a check-in scan reads: SNTCodeID, QRCodeID and RETURN_MSG. */
    public static String scanText(JSONObject qr) throws Exception {
        return new JSONObject().put("SNTCodeID", qr.getString("TRACKING_CODE")).put("QRCodeID", qr.getString("PK_QR_MASTER"))
                .put("RETURN_MSG", qr.getString("RETURN_MSG")).toString();
    }

    private static byte[] qrImage(JSONObject qr) throws Exception {
        if (qr == null) {
            return null;
        }
        BitMatrix matrix = new QRCodeWriter().encode(scanText(qr), BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Keeps each file part of a multipart/form-data body under its file name. */
    private JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String file = part.substring(name + 10, part.indexOf('"', name + 10));
            images.put(file, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return new JSONObject().put("SUCCESS", 1);
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
