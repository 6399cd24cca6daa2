/*
 * A stand-in for the survey API, for trying the SDK on this machine: not the real service.
 * Start: java stubs/SurveyApiStub.java PORT FILE   (FILE: a JSON array of surveys, as stubs/surveys.json)
 * It listens on 127.0.0.1 only and prints each request it gets.
 *   GET  /surveys              {"hQE": <the surveys in FILE>, "hQG": <true until an installed event came>}
 *   POST /installed, /seen     empty answer
 *   POST /answers, /closed     {"visitor": {"id": N}}: the request's visitor id, or a new one counted from 1
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyApiStub {
    private static final Pattern VISITOR_ID = Pattern.compile("\"visitorId\"\\s*:\\s*(\\d+)");
    private static boolean installed;
    private static long lastVisitorId;

    public static void main(String[] args) throws IOException {
        final String surveys = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
            synchronized (SurveyApiStub.class) {
                if (path.equals("/surveys")) {
                    answer(exchange, 200, "{\"hQE\": " + surveys + ", \"hQG\": " + !installed + "}");
                } else if (path.equals("/installed")) {
                    installed = true;
                    answer(exchange, 200, "");
                } else if (path.equals("/seen")) {
                    answer(exchange, 200, "");
                } else if (path.equals("/answers") || path.equals("/closed")) {
                    Matcher visitor = VISITOR_ID.matcher(body);
                    long id = visitor.find() ? Long.parseLong(visitor.group(1)) : ++lastVisitorId;
                    answer(exchange, 200, "{\"visitor\": {\"id\": " + id + "}}");
                } else {
                    answer(exchange, 404, "");
                }
            }
        });
        server.start();
        System.out.println("Survey API stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
