/*
 * Stand-in for the licence servers that the app posts to, which cannot be had: the activation-code
 * server (Register/PPRManage.dll, reached through PPLicenseChecker.doServerChecker) and the
 * carrier's Hami licence server (HamiPass/AuthCS, reached through HamiLicenseChecker). Neither is
 * rebuilt: this small HTTP server on this machine refuses every request. The app finds it through
 * the setting worldcard.license.server (default http://127.0.0.1:8080); where nothing listens
 * there, the connection is refused and the checks fail all the same.
 * It also stands in for the PhoneKit order server (supermarket, reached through
 * SuperStoreUtility.executeCommand at the setting worldcard.supermarket.url, default
 * http://127.0.0.1:8080/supermarket?v=1), a store that is not rebuilt either: its check command
 * (cc=1) is told that ordering is open ("ok:1"), and every order is refused.
 * Run it by hand with: java -cp target/classes com.zenvetia.licenseserver.LicenseServer [port]
 */
package com.zenvetia.licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

    /** Activation-code server: a request without a command or serial number. */
    private static final int RET_PARAM_ERR = -2;
    /** Activation-code server: the serial number is not known (none is, here). */
    private static final int RET_NOFOUND = -11;

    /** Order server: every order is refused (no order is taken here). */
    private static final int ORDER_REFUSED = -1;

    private final HttpServer mServer;

    private LicenseServer(HttpServer aServer) {
        mServer = aServer;
    }

    /** Starts the server on the loopback address at aPort (0: any free port). */
    public static LicenseServer start(int aPort) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
        server.createContext("/Register/PPRManage.dll", new HttpHandler() {
            @Override
            public void handle(HttpExchange aExchange) throws IOException {
                String request = decodeHex(readAll(aExchange.getRequestBody()));
                boolean complete = field(request, "cmd").length() > 0 && field(request, "snid").length() > 0;
                reply(aExchange, "ng:" + (complete ? RET_NOFOUND : RET_PARAM_ERR));
            }
        });
        server.createContext("/HamiPass/AuthCS", new HttpHandler() {
            @Override
            public void handle(HttpExchange aExchange) throws IOException {
                readAll(aExchange.getRequestBody());
                reply(aExchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AuthCS><result>fail</result></AuthCS>");
            }
        });
        server.createContext("/supermarket", new HttpHandler() {
            @Override
            public void handle(HttpExchange aExchange) throws IOException {
                String request = decodeHex(readAll(aExchange.getRequestBody()));
                String query = "&" + aExchange.getRequestURI().getQuery() + "&";
                if (query.contains("&cc=1&")) {
                    reply(aExchange, "ok:1");
                } else {
                    boolean order = field(request, "cmd").equals("order");
                    reply(aExchange, "ng:" + (order ? ORDER_REFUSED : RET_PARAM_ERR));
                }
            }
        });
        server.start();
        return new LicenseServer(server);
    }

    /** The value of the setting worldcard.license.server that points the app at this server. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] aArgs) throws IOException {
        LicenseServer server = start(aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 8080);
        System.out.println("licence server stand-in at " + server.getAddress()
                + ", order server at " + server.getAddress() + "/supermarket?v=1");
    }

    private static String readAll(InputStream aIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = aIn.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The request body is the licence library's hexadecimal request encoding; "" if it is not. */
    private static String decodeHex(String aHex) {
        String hex = aHex.trim();
        if (hex.length() % 2 != 0) {
            return "";
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return "";
            }
            data[i] = (byte) (high << 4 | low);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The value of the "aName:value" line of a request. */
    private static String field(String aRequest, String aName) {
        for (String line : aRequest.split("\n")) {
            if (line.startsWith(aName + ":")) {
                return line.substring(aName.length() + 1).trim();
            }
        }
        return "";
    }

    private static void reply(HttpExchange aExchange, String aBody) throws IOException {
        byte[] body = aBody.getBytes(StandardCharsets.UTF_8);
        aExchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = aExchange.getResponseBody()) {
            out.write(body);
        }
    }
}
