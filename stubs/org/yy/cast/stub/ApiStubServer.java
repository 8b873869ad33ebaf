/*
 * Stand-in for the app's API server (ApiConstant.BASE_SERVER_URL), which cannot be had. Not part of
 * the app: a plain local HTTP server that answers every GET/POST path from the data folder it is
 * given: <data>/<path> if that file exists, else <data>/<path>.json (e.g. POST /update/check is
 * answered with <data>/update/check.json); anything else is a 404. No answers live in this code.
 *
 * Start: java stubs/org/yy/cast/stub/ApiStubServer.java PORT DATA_FOLDER
 */
package org.yy.cast.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiStubServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ApiStubServer PORT DATA_FOLDER");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("api stub on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) answering from dataDir. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        File root = dataDir.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, File root) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // the request body is read and dropped: answers depend on the path only
            }
        }
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        File file = find(root, path);
        int code = 200;
        byte[] body;
        String type;
        if (file == null) {
            code = 404;
            type = "application/json; charset=utf-8";
            body = ("{\"status\":404,\"message\":\"no data for /" + path.replace("\"", "") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            String name = file.getName();
            type = name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            body = Files.readAllBytes(file.toPath());
        }
        if (!"GET".equals(exchange.getRequestMethod()) && !"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            body = new byte[0];
        }
        System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file for a path, or null when there is none or the path leaves the data folder. */
    static File find(File root, String path) throws IOException {
        if (path.isEmpty()) {
            return null;
        }
        for (File candidate : new File[]{new File(root, path), new File(root, path + ".json")}) {
            File file = candidate.getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                return file;
            }
        }
        return null;
    }
}
