// Stand-in for the outside SMS gateway (textsms.co.ke's sendsms API), which can't be reached from here:
// an HTTP server on this machine's loopback that keeps each message it is asked to send.
package sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {
    private static final String PATH = "/api/services/sendsms/";

    private final HttpServer server;
    private final List<String[]> sent = new CopyOnWriteArrayList<>();

    private SmsGateway(HttpServer server) {
        this.server = server;
        server.createContext(PATH, this::sendSms);
        server.start();
    }

    /** Starts the gateway on a free loopback port. */
    public static SmsGateway start() throws IOException {
        return new SmsGateway(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    /** The address to give the app's sms.api.url setting. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    /** Each message sent so far, as {mobile, message}. */
    public List<String[]> messages() {
        return sent;
    }

    public void stop() {
        server.stop(0);
    }

    private void sendSms(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String mobile = request.getString("mobile");
            sent.add(new String[]{mobile, request.getString("message")});
            answer = new JSONObject().put("responses", new JSONArray().put(new JSONObject()
                    .put("response-code", 200)
                    .put("response-description", "Success")
                    .put("mobile", mobile)
                    .put("messageid", sent.size()))).toString();
        } catch (JSONException e) {
            status = 400;
            answer = "{\"response-code\":400,\"response-description\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
