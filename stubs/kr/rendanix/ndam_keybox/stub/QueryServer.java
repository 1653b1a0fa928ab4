/*
 * Stand-in for the app's query server (a .NET web service over the key box database), which can't
 * be had here. It answers the one SOAP 1.1 method util/SoapRemote calls, Procedure_List_DEC, on
 * 127.0.0.1: it decrypts sQuery with the app's own AES256, runs the procedure call on the tables it
 * keeps (loaded from stubs/query-server-data.txt) and answers JSON. Notices that the real server
 * would send by SMS (KEY_SMS, KEY_BACK) are kept in `notices`.
 */
package kr.rendanix.ndam_keybox.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kr.rendanix.ndam_keybox.util.AES256;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryServer {
    public static final String PATH = "/sub_asmx/asmx_json_query.asmx";
    static final String ACTION = "\"http://tempuri.org/Procedure_List_DEC\"";
    static final int PAGE = 500;

    /** Each table by name, each row by column name. */
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String[]> columns = new LinkedHashMap<>();
    /** The notices that would go out by SMS: "KEY_SMS to=<member> ..." and "KEY_BACK to=<member> ...". */
    public final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    /** Loads the tables: a line "[name] col|col|…" starts a table, each further line is a row. */
    public QueryServer(Path data) throws IOException {
        String table = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = line.substring(1, line.indexOf(']'));
                columns.put(table, line.substring(line.indexOf(']') + 1).trim().split("\\|"));
                tables.put(table, new ArrayList<>());
            } else add(table, line);
        }
    }

    /** Adds a row, given as a data file line. */
    public synchronized void add(String table, String line) {
        String[] names = columns.get(table), values = line.split("\\|", -1);
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < names.length; i++) row.put(names[i], i < values.length ? values[i] : "");
        tables.get(table).add(row);
    }

    public synchronized List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the method's URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PATH, this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = element(request, "sQuery");
        String reply;
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !ACTION.equals(exchange.getRequestHeaders().getFirst("SOAPAction")) || query == null)
                throw new IllegalArgumentException("Server did not recognize the request");
            String json = answer(AES256.aes_D(query));
            reply = "<Procedure_List_DECResponse xmlns=\"http://tempuri.org/\"><Procedure_List_DECResult>"
                    + escape(json) + "</Procedure_List_DECResult></Procedure_List_DECResponse>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs one procedure call, e.g. psDAMkey_getData4 'CAR_INFO','M001','TXT','3456','9','','1.0'. */
    synchronized String answer(String call) throws Exception {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(call);
        while (m.find()) args.add(m.group(1).replace("''", "'"));
        String procedure = call.trim().split("\\s+")[0];
        JSONArray body = new JSONArray();
        if (procedure.equals("psDAM_verCheck")) {
            body.put(new JSONObject(table("version").get(0)));
        } else if (procedure.equals("psDAMkey_getData4") && args.size() == 7) {
            String kind = args.get(0);
            switch (kind) {
                case "USER_INFO": {
                    Map<String, String> u = member(args.get(1));
                    if (u != null) body.put(new JSONObject(Map.of("sUserCode", u.get("code"), "sUserName", u.get("name"),
                            "sUserTelnum", u.get("tel"), "sUserPicturePath", u.get("pic"), "sStoreName", u.get("store"),
                            "sStoreTelnum", u.get("storeTel"), "iUserLevel", u.get("level"))));
                    break;
                }
                case "CAR_INFO":
                    for (Map<String, String> car : table("car")) {
                        boolean hit = args.get(2).equals("QR") ? car.get("code").equals(args.get(3)) : car.get("plate").contains(args.get(3));
                        if (hit && !(args.get(4).equals("9") && car.get("status").equals("9"))) body.put(carRow(car, car.get("holder"), car.get("key"), car.get("date")));
                    }
                    break;
                case "KEY_OUT":
                case "KEY_IN": {
                    Map<String, String> car = car(args.get(2));
                    if (car == null) break;
                    String state = kind.equals("KEY_OUT") ? "2" : "1";
                    String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
                    car.put("key", state);
                    car.put("holder", args.get(1));
                    car.put("date", now);
                    add("history", car.get("code") + "|" + args.get(1) + "|" + state + "|" + now);
                    body.put(new JSONObject(Map.of("sCarProductCode", car.get("code"), "sCarKeyInOutSet", state)));
                    break;
                }
                case "KEY_SMS": {
                    Map<String, String> car = car(args.get(2));
                    if (car == null) break;
                    notice("KEY_SMS to=" + car.get("master") + " from=" + args.get(1) + " car=" + car.get("plate") + " state=" + args.get(3), body);
                    break;
                }
                case "KEY_BACK":
                    if (member(args.get(2)) != null)
                        notice("KEY_BACK to=" + args.get(2) + " from=" + args.get(1) + " car=" + args.get(3), body);
                    break;
                case "FLOOR_LIST":
                    for (Map<String, String> f : table("floor")) body.put(new JSONObject(Map.of("sMapCode", f.get("code"), "sMapName", f.get("name"))));
                    break;
                case "KEY_HISTORY":
                case "KEY_NOT_IN":
                    body = list(kind, args.get(2), args.get(3), args.get(4), Integer.parseInt(args.get(5)), args.get(6).equals("Y"));
                    break;
                default:
                    return reply(false, "Unknown call: " + kind, body);
            }
        } else {
            return reply(false, "Unknown call: " + procedure, body);
        }
        return reply(true, "Success", body);
    }

    private void notice(String text, JSONArray body) throws Exception {
        notices.add(text);
        body.put(new JSONObject(Map.of("sMessage", text)));
    }

    /** KEY_HISTORY: the month's key movements; KEY_NOT_IN: the keys out now. Newest first, a page from offset. */
    private JSONArray list(String kind, String text, String floor, String month, int offset, boolean leaveSoldOut) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        List<Map<String, String>> moves = new ArrayList<>();
        if (kind.equals("KEY_HISTORY")) {
            for (Map<String, String> h : table("history")) if (h.get("date").startsWith(month)) moves.add(h);
        } else {
            for (Map<String, String> car : table("car"))
                if (car.get("key").equals("2")) moves.add(Map.of("car", car.get("code"), "member", car.get("holder"), "state", "2", "date", car.get("date")));
        }
        moves.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        for (Map<String, String> move : moves) {
            Map<String, String> car = car(move.get("car"));
            if (car == null || !car.get("plate").contains(text) || !(floor.equals("0") || car.get("floor").equals(floor))
                    || leaveSoldOut && car.get("status").equals("9")) continue;
            rows.add(carRow(car, move.get("member"), move.get("state"), move.get("date")));
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + PAGE; i++) page.put(rows.get(i).put("iTotalCnt", String.valueOf(rows.size())));
        return page;
    }

    static final String[][] PERSON = {{"Name", "name"}, {"Tel", "tel"}, {"Pic", "pic"}, {"Store", "store"}};

    /** A car with its place, its master and a key state (holder, state, date), under the names the app reads. */
    private JSONObject carRow(Map<String, String> car, String rentCode, String keyState, String keyDate) throws Exception {
        Map<String, String> floor = null;
        for (Map<String, String> f : table("floor")) if (f.get("code").equals(car.get("floor"))) floor = f;
        JSONObject row = new JSONObject()
                .put("sCarProductCode", car.get("code")).put("sCarProductNum", car.get("plate"))
                .put("sCarName1", car.get("name1")).put("sCarName2", car.get("name2")).put("sCarName3", car.get("name3"))
                .put("sCarName5", car.get("name5")).put("sCarImportType", car.get("importType")).put("sCarStatus", car.get("status"))
                .put("sCarProductPhotoImageFile", car.get("photo"))
                .put("sMapCode", car.get("floor")).put("sMapName", floor == null ? "" : floor.get("name"))
                .put("sMapPointCode", car.get("point")).put("sMapPointName", car.get("point"))
                .put("sCarKeyInOutSet", keyState).put("sCarKeyInOutRegDate", keyDate)
                .put("sRentCode", rentCode).put("sRentDate", keyDate)
                .put("sMasterCode", car.get("master"));
        Map<String, String> holder = member(rentCode), master = member(car.get("master"));
        for (String[] k : PERSON) {
            row.put("sRent" + k[0], holder == null ? "" : holder.get(k[1]));
            row.put("sMaster" + k[0], master == null ? "" : master.get(k[1]));
        }
        return row;
    }

    private Map<String, String> member(String code) {
        for (Map<String, String> u : table("member")) if (u.get("code").equals(code)) return u;
        return null;
    }

    public synchronized Map<String, String> car(String code) {
        for (Map<String, String> c : table("car")) if (c.get("code").equals(code)) return c;
        return null;
    }

    private static String reply(boolean ok, String message, JSONArray body) throws Exception {
        return new JSONObject().put("result", String.valueOf(ok)).put("message", message).put("body", body).toString();
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
