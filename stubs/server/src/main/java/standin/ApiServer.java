// Stand-in for the remote REST services the nodes call; it is not their code. Every answer is computed from the request.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One local HTTP server (127.0.0.1 only) in place of all remote services. A request with a JSON body gets that JSON
 * back, any other request a JSON description of itself; both are rendered in the first type of the {@code Accept}
 * header that can be produced. Sign-in: {@code POST .../user/login} (Runner), {@code GET .../authorize} and
 * {@code POST .../api/token} (Spotify accounts).
 */
public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();
    private static final Gson COMPACT = new Gson();
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private static final String ALLOW = "GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS";
    private static final int MAX_CHARS = 95, MAX_LINES = 70;

    private record Reply(int status, String type, byte[] body, String location) {
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private volatile boolean verbose;

    private ApiServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        ApiServer api = new ApiServer(s, pool);
        s.createContext("/", api::handle);
        s.setExecutor(pool);
        s.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL, e.g. {@code http://127.0.0.1:8080}, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: [port], default 8080. Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        api.verbose = true;
        System.out.println("API stand-in listening on " + api.url() + " (stop with Ctrl+C)");
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Reply reply;
        try {
            reply = answer(ex, method);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        if (verbose) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + reply.status() + " " + reply.type());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.location() != null) {
            ex.getResponseHeaders().set("Location", reply.location());
        }
        if (method.equals("OPTIONS")) {
            ex.getResponseHeaders().set("Allow", ALLOW);
        }
        boolean noBody = method.equals("HEAD") || reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            ex.getResponseBody().write(reply.body());
        }
        ex.close();
    }

    private static Reply answer(HttpExchange ex, String method) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> query = params(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String rawType = ex.getRequestHeaders().getFirst("Content-Type");
        String ctype = rawType == null ? "" : rawType.toLowerCase(Locale.ROOT);
        Map<String, List<String>> form = ctype.startsWith("application/x-www-form-urlencoded")
            ? params(new String(body, StandardCharsets.UTF_8)) : Map.of();
        JsonElement json = body.length > 0 && (ctype.isEmpty() || ctype.contains("json") || ctype.startsWith("text/plain"))
            ? parseJson(body) : null;
        if (json != null && json.isJsonPrimitive() && !ctype.contains("json")) {
            json = null; // a plain text body such as "42" is described, not echoed
        }

        if (method.equals("POST") && path.endsWith("/user/login")) {
            return login(json);
        }
        if (method.equals("GET") && path.endsWith("/authorize") && query.containsKey("client_id")
            && query.containsKey("redirect_uri")) {
            return authorize(query);
        }
        if (method.equals("POST") && path.endsWith("/api/token")) {
            return token(form, ex.getRequestHeaders().getFirst("Authorization"));
        }
        // Bearer tokens sent on these requests are never verified and only appear among the echoed
        // headers, whereas the Spotify Web API answers 401 to a missing or invalid token.
        if (json == null) {
            JsonObject d = new JsonObject();
            d.addProperty("method", method);
            d.addProperty("path", path);
            d.add("query", toJson(query));
            Map<String, String> headers = new TreeMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(", ", v)));
            d.add("headers", GSON.toJsonTree(headers));
            if (!form.isEmpty()) {
                d.add("form", toJson(form));
            } else if (ctype.startsWith("multipart/")) {
                d.add("parts", parts(rawType, body)); // the boundary is case-sensitive
            } else if (body.length > 0) {
                JsonObject b = new JsonObject();
                b.addProperty("contentType", ctype);
                b.addProperty("size", body.length);
                if (ctype.startsWith("text/") || ctype.contains("xml") || ctype.contains("json")) {
                    b.addProperty("text", new String(body, StandardCharsets.UTF_8));
                }
                d.add("body", b);
            }
            json = d;
        }
        return render(ex.getRequestHeaders().getFirst("Accept"), json);
    }

    // ---- sign-in flows

    /** Runner: {"email","password"} -> {"token": a JWT whose payload names the email, HMAC key "api-stand-in"}. */
    private static Reply login(JsonElement in) {
        JsonElement email = in != null && in.isJsonObject() ? in.getAsJsonObject().get("email") : null;
        // Only the email is checked; the password is never read, so any password signs in.
        if (email == null || !email.isJsonPrimitive() || email.getAsString().isBlank()) {
            return json(400, obj("error", "a JSON body with \"email\" and \"password\" is required"));
        }
        JsonObject h = obj("alg", "HS256"), p = obj("sub", email.getAsString());
        h.addProperty("typ", "JWT");
        p.addProperty("email", email.getAsString());
        String head = b64(COMPACT.toJson(h)), payload = b64(COMPACT.toJson(p));
        String token = head + "." + payload + "." + B64.encodeToString(hmac(head + "." + payload));
        JsonObject o = obj("token", token);
        o.addProperty("email", email.getAsString());
        return json(200, o);
    }

    /** OAuth 2.0 authorize: 302 to redirect_uri?code=...&state=..., the code being base64url(client_id\nscope\nstate). */
    private static Reply authorize(Map<String, List<String>> q) {
        // Spotify's authorize endpoint first shows a sign-in and consent page. Here the redirect
        // is immediate, with no user step and no check that redirect_uri is registered for the
        // client.
        String state = first(q, "state"), uri = first(q, "redirect_uri");
        String loc = uri + (uri.contains("?") ? "&" : "?");
        if (!"code".equals(first(q, "response_type"))) {
            loc += "error=unsupported_response_type";
        } else {
            loc += "code=" + b64(first(q, "client_id") + "\n" + orEmpty(first(q, "scope")) + "\n" + orEmpty(state));
        }
        loc += state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        return new Reply(302, "text/plain; charset=utf-8", ("Redirecting to " + loc).getBytes(StandardCharsets.UTF_8), loc);
    }

    /** OAuth 2.0 token endpoint: grants authorization_code, refresh_token and client_credentials. */
    private static Reply token(Map<String, List<String>> form, String authorization) {
        String grant = orEmpty(first(form, "grant_type")), scope = first(form, "scope"), clientId = first(form, "client_id");
        // The secret after the colon is discarded, and a client_id form field skips the header
        // entirely, so no client authentication is required. The Spotify accounts service rejects
        // a token request whose client credentials or PKCE verifier do not check out.
        if (clientId == null && authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String idSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            clientId = idSecret.split(":", 2)[0];
        }
        String seed, refresh;
        switch (grant) {
            case "authorization_code" -> {
                // Any code is accepted, even one this server never issued, one already used, or
                // one sent with a different redirect_uri. A real OAuth 2.0 server accepts a code
                // once and only for the client and redirect_uri it was issued to.
                seed = first(form, "code");
                refresh = seed == null ? null : "r_" + hash("refresh|" + seed);
                if (seed != null && scope == null) {
                    try {
                        String[] parts = new String(Base64.getUrlDecoder().decode(seed), StandardCharsets.UTF_8).split("\n", -1);
                        scope = parts.length == 3 ? parts[1] : null;
                    } catch (IllegalArgumentException notOurs) {
                        // a code this server did not issue: tokens still derive from it
                    }
                }
            }
            // The refresh token is accepted as it is and sent back unchanged, so here it never
            // expires and cannot be revoked.
            case "refresh_token" -> refresh = seed = first(form, "refresh_token");
            case "client_credentials" -> {
                seed = clientId;
                refresh = null;
            }
            default -> {
                return json(400, obj("error", "unsupported_grant_type"));
            }
        }
        if (seed == null) {
            return json(400, obj("error", grant.equals("client_credentials") ? "invalid_client" : "invalid_request"));
        }
        // Tokens are hashes of the seed, so the same code, refresh token or client id always
        // yields the same access token, where the Spotify accounts service issues new tokens on
        // each grant.
        JsonObject o = obj("access_token", "a_" + hash("access|" + seed));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        if (refresh != null) {
            o.addProperty("refresh_token", refresh);
        }
        o.addProperty("scope", orEmpty(scope));
        return json(200, o);
    }

    // ---- rendering by Accept

    private static Reply render(String accept, JsonElement v) {
        List<Map.Entry<String, Double>> types = new ArrayList<>();
        for (String item : (accept == null || accept.isBlank() ? "application/json" : accept).split(",")) {
            String[] p = item.split(";");
            double q = 1;
            for (int i = 1; i < p.length; i++) {
                if (p[i].trim().startsWith("q=")) {
                    try {
                        q = Double.parseDouble(p[i].trim().substring(2));
                    } catch (NumberFormatException e) {
                        q = 0;
                    }
                }
            }
            if (q > 0) {
                types.add(Map.entry(p[0].trim().toLowerCase(Locale.ROOT), q));
            }
        }
        types.sort(Comparator.comparing(e -> -e.getValue())); // stable: equal q keep their order
        for (Map.Entry<String, Double> t : types) {
            Reply r = produce(t.getKey(), v);
            if (r != null) {
                return r;
            }
        }
        return produce("application/json", v);
    }

    private static Reply produce(String type, JsonElement v) {
        byte[] bytes = GSON.toJson(v).getBytes(StandardCharsets.UTF_8);
        if (type.equals("*/*") || type.equals("application/*") || type.equals("application/json") || type.equals("text/json")
            || type.endsWith("+json")) {
            return ok((type.contains("*") ? "application/json" : type) + "; charset=utf-8", bytes);
        }
        List<String[]> rows = new ArrayList<>();
        flatten("", v, rows);
        List<String> lines = rows.stream().map(r -> r[0].isEmpty() ? r[1] : r[0] + ": " + r[1]).toList();
        return switch (type) {
            case "text/plain", "text/*", "text/markdown" -> ok((type.equals("text/*") ? "text/plain" : type) + "; charset=utf-8",
                (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            case "text/html" -> ok("text/html; charset=utf-8", html(rows));
            case "text/tab-separated-values" -> ok(type + "; charset=utf-8", table(rows));
            case "image/png", "image/*" -> ok("image/png", image(visual(lines)));
            case "image/svg+xml" -> ok(type, svg(visual(lines)));
            case "application/pdf" -> ok(type, pdf(visual(lines)));
            case "application/octet-stream" -> ok(type, bytes);
            case "application/zip" -> ok(type, zip(bytes));
            default -> type.equals("application/xml") || type.equals("text/xml") || type.endsWith("+xml")
                ? ok(type + "; charset=utf-8", xml(v)) : null;
        };
    }

    /** Rows of (dotted key, value); the lines of every non-JSON rendering. */
    private static void flatten(String key, JsonElement v, List<String[]> rows) {
        if (v.isJsonObject() && v.getAsJsonObject().size() > 0) {
            v.getAsJsonObject().entrySet().forEach(e -> flatten(key.isEmpty() ? e.getKey() : key + "." + e.getKey(), e.getValue(), rows));
        } else if (v.isJsonArray() && v.getAsJsonArray().size() > 0) {
            for (int i = 0; i < v.getAsJsonArray().size(); i++) {
                flatten(key + "[" + i + "]", v.getAsJsonArray().get(i), rows);
            }
        } else {
            rows.add(new String[] {key, v.isJsonPrimitive() ? v.getAsString() : v.toString()});
        }
    }

    private static byte[] html(List<String[]> rows) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Response</title></head>"
            + "<body><table border=\"1\">\n<tr><th>key</th><th>value</th></tr>\n");
        rows.forEach(r -> sb.append("<tr><td>").append(esc(r[0])).append("</td><td>").append(esc(r[1])).append("</td></tr>\n"));
        return sb.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] table(List<String[]> rows) {
        StringBuilder sb = new StringBuilder("key\tvalue\n");
        for (String[] r : rows) {
            sb.append(r[0].replaceAll("[\t\n]", " ")).append('\t').append(r[1].replaceAll("[\t\n]", " ")).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] xml(JsonElement v) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (v.isJsonArray()) {
            sb.append("<response>");
            xml(sb, "item", v);
            sb.append("</response>");
        } else {
            xml(sb, "response", v);
        }
        return sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void xml(StringBuilder sb, String name, JsonElement v) {
        if (v.isJsonArray()) {
            v.getAsJsonArray().forEach(item -> xml(sb, name, item));
            return;
        }
        sb.append('<').append(name).append('>');
        if (v.isJsonObject()) {
            v.getAsJsonObject().entrySet().forEach(e -> xml(sb, xmlName(e.getKey()), e.getValue()));
        } else if (v.isJsonPrimitive()) {
            sb.append(esc(v.getAsString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String xmlName(String key) {
        String n = key.replaceAll("[^A-Za-z0-9_.-]", "_");
        return n.isEmpty() || !Character.isLetter(n.charAt(0)) && n.charAt(0) != '_' || n.toLowerCase(Locale.ROOT).startsWith("xml")
            ? "_" + n : n;
    }

    /** Lines wrapped and cut so that they fit one PDF page or a small image. */
    private static List<String> visual(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String l : lines) {
            for (String part : l.split("\n")) {
                for (int i = 0; i < Math.max(1, part.length()); i += MAX_CHARS) {
                    out.add(part.substring(i, Math.min(part.length(), i + MAX_CHARS)));
                }
            }
        }
        if (out.size() > MAX_LINES) {
            out.subList(MAX_LINES - 1, out.size()).clear();
            out.add("...");
        }
        return out;
    }

    private static byte[] image(List<String> lines) {
        int w = Math.max(160, 20 + 8 * lines.stream().mapToInt(String::length).max().orElse(0)), h = 20 + 16 * lines.size();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(lines.get(i), 10, 24 + 16 * i);
            }
        } catch (RuntimeException | Error noFonts) {
            // a JVM without fonts: the image stays blank but valid
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] svg(List<String> lines) {
        int w = Math.max(160, 20 + 8 * lines.stream().mapToInt(String::length).max().orElse(0)), h = 20 + 16 * lines.size();
        StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + w + "\" height=\"" + h
            + "\"><rect width=\"100%\" height=\"100%\" fill=\"white\"/>\n");
        for (int i = 0; i < lines.size(); i++) {
            sb.append("<text x=\"10\" y=\"").append(24 + 16 * i).append("\" font-family=\"monospace\" font-size=\"12\""
                + " xml:space=\"preserve\">").append(esc(lines.get(i))).append("</text>\n");
        }
        return sb.append("</svg>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF 1.4 in Courier; characters outside printable ASCII become '?'. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 9 Tf 11 TL 36 806 Td\n");
        for (String l : lines) {
            c.append('(');
            for (char ch : l.toCharArray()) {
                c.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 32 || ch > 126 ? "?" : String.valueOf(ch));
            }
            c.append(") Tj T*\n");
        }
        c.append("ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
            "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] zip(byte[] json) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("response.json"));
            z.write(json);
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- request parsing

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                m.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return m;
    }

    /** Multipart parts in order: file parts as {name, filename, contentType, size}, others as {name, value}. */
    private static JsonArray parts(String ctype, byte[] body) {
        JsonArray out = new JsonArray();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!b.find()) {
            return out;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
        String[] chunks = all.split(Pattern.quote(delim));
        for (int i = 1; i < chunks.length; i++) {
            String chunk = chunks[i];
            int split = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || split < 0) {
                continue;
            }
            String head = utf8(chunk.substring(0, split));
            String content = chunk.substring(split + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
            JsonObject p = obj("name", group(head, "(?i)\\bname=\"([^\"]*)\""));
            String filename = group(head, "(?i)filename=\"([^\"]*)\"");
            if (filename != null) {
                p.addProperty("filename", filename);
                p.addProperty("contentType", group(head, "(?i)content-type:\\s*([^\\r\\n]+)"));
                p.addProperty("size", content.length());
            } else {
                p.addProperty("value", utf8(content));
            }
            out.add(p);
        }
        return out;
    }

    private static JsonElement parseJson(byte[] body) {
        try {
            JsonReader r = new JsonReader(new StringReader(new String(body, StandardCharsets.UTF_8)));
            r.setStrictness(Strictness.STRICT);
            JsonElement e = JsonParser.parseReader(r);
            return r.peek() == JsonToken.END_DOCUMENT ? e : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- small helpers

    private static JsonObject toJson(Map<String, List<String>> m) {
        JsonObject o = new JsonObject();
        m.forEach((k, v) -> o.add(k, v.size() == 1 ? new JsonPrimitive(v.get(0)) : GSON.toJsonTree(v)));
        return o;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Reply json(int status, JsonElement v) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(v).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply ok(String type, byte[] body) {
        return new Reply(200, type, body, null);
    }

    private static String first(Map<String, List<String>> m, String key) {
        List<String> v = m.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String b64(String s) {
        return B64.encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String s) {
        try {
            return B64.encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("api-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
