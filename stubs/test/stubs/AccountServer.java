// Stand-in for the account server behind Helper.BaseUrl (a sign-in service that cannot be had here):
// a plain HTTP server on 127.0.0.1 that knows the users registered with it and keeps the queries it
// got. It never grants VIP by itself: only a test's own call to setVIPEndTime does.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountServer implements HttpHandler {

    public final List<String> queries = new CopyOnWriteArrayList<String>();
    private final Map<Integer, String> phones = new HashMap<Integer, String>();
    private final Map<Integer, Integer> vipEndTimes = new HashMap<Integer, Integer>();
    private final HttpServer server;

    public AccountServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to put in Helper.BaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void register(int userID, String phone) {
        phones.put(userID, phone);
    }

    public synchronized void setVIPEndTime(int userID, int vipEndTime) {
        vipEndTimes.put(userID, vipEndTime);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(URLDecoder.decode(query, "UTF-8"));
            Map<String, String> params = new HashMap<String, String>();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private synchronized String answer(Map<String, String> params) {
        int userID = Integer.parseInt(params.get("UserID"));
        if (params.containsKey("UserActive")) {
            if (!phones.containsKey(userID)) return "";
            Integer vip = vipEndTimes.get(userID);
            return "{\"UserID\":" + userID + ",\"VIPEndTime\":" + (vip == null ? 0 : vip)
                    + ",\"Phone\":\"" + phones.get(userID) + "\"}";
        }
        if (params.containsKey("UserForget")) {
            return phones.containsValue(params.get("Phone")) ? "T" : "F:手机号码未注册";
        }
        if (params.containsKey("UserSendRecord") || params.containsKey("UserOrderAdd")) return "T";
        return "F:未知请求";
    }
}
