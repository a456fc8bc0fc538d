package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ApiServerTest {

    static ApiServer server;
    static final HttpClient CLIENT = HttpClient.newHttpClient(); // follows no redirects

    @BeforeAll
    static void start() throws Exception {
        server = ApiServer.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static HttpResponse<byte[]> send(HttpRequest.Builder b) throws Exception {
        return CLIENT.send(b.build(), BodyHandlers.ofByteArray());
    }

    static HttpRequest.Builder req(String path) {
        return HttpRequest.newBuilder(URI.create(server.url() + path));
    }

    static JsonObject json(HttpResponse<byte[]> r) {
        return JsonParser.parseString(new String(r.body())).getAsJsonObject();
    }

    @Test
    void echoesJsonBody() throws Exception {
        var r = send(req("/v1/items").header("Content-Type", "application/json").PUT(BodyPublishers.ofString("{\"a\":[1,{\"b\":\"c\"}]}")));
        assertEquals(200, r.statusCode());
        assertEquals(JsonParser.parseString("{\"a\":[1,{\"b\":\"c\"}]}"), json(r));
    }

    @Test
    void describesMultipartAndQuery() throws Exception {
        String body = "--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhi\r\n--XX\r\n"
            + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n12345\r\n--XX--\r\n";
        var d = json(send(req("/file/upload?x=1&x=2").header("Content-Type", "multipart/form-data; boundary=XX")
            .header("Authorization", "ApiKey k").POST(BodyPublishers.ofString(body))));
        assertEquals("POST", d.get("method").getAsString());
        assertEquals("[\"1\",\"2\"]", d.getAsJsonObject("query").get("x").toString());
        assertEquals("ApiKey k", d.getAsJsonObject("headers").get("authorization").getAsString());
        assertEquals("{\"name\":\"title\",\"value\":\"hi\"}", d.getAsJsonArray("parts").get(0).toString());
        assertEquals("{\"name\":\"file\",\"filename\":\"a.txt\",\"contentType\":\"text/plain\",\"size\":5}",
            d.getAsJsonArray("parts").get(1).toString());
    }

    @Test
    void rendersAcceptedType() throws Exception {
        var png = send(req("/chart").header("Accept", "image/webp, image/png;q=0.9, */*;q=0.1"));
        assertEquals("image/png", png.headers().firstValue("Content-Type").orElseThrow());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png.body())));
        var pdf = send(req("/report").header("Accept", "application/pdf"));
        assertTrue(new String(pdf.body()).startsWith("%PDF-1.4") && new String(pdf.body()).contains("(path: /report) Tj"));
        assertTrue(new String(send(req("/x?a=1").header("Accept", "text/xml")).body()).contains("<query><a>1</a></query>"));
    }

    @Test
    void loginIssuesTokenForEmail() throws Exception {
        var r = send(req("/user/login").header("Content-Type", "application/json")
            .POST(BodyPublishers.ofString("{\"email\":\"ann@example.org\",\"password\":\"p\"}")));
        String[] jwt = json(r).get("token").getAsString().split("\\.");
        assertEquals(3, jwt.length);
        assertTrue(new String(Base64.getUrlDecoder().decode(jwt[1])).contains("ann@example.org"));
    }

    @Test
    void oauthRedirectThenTokens() throws Exception {
        var auth = send(req("/authorize?response_type=code&client_id=id&redirect_uri=http%3A%2F%2Flocalhost%3A54321&scope=a%20b&state=s"));
        assertEquals(302, auth.statusCode());
        String location = auth.headers().firstValue("Location").orElseThrow();
        assertTrue(location.startsWith("http://localhost:54321?code=") && location.endsWith("&state=s"));
        String code = location.substring(location.indexOf("code=") + 5, location.indexOf('&'));
        var basic = "Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes());
        var t = json(send(req("/api/token").header("Authorization", basic).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(BodyPublishers.ofString("grant_type=authorization_code&code=" + code + "&redirect_uri=x"))));
        assertEquals("Bearer", t.get("token_type").getAsString());
        assertEquals("a b", t.get("scope").getAsString());
        var again = json(send(req("/api/token").header("Authorization", basic).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(BodyPublishers.ofString("grant_type=refresh_token&refresh_token=" + t.get("refresh_token").getAsString()))));
        assertEquals(t.get("refresh_token"), again.get("refresh_token"));
        assertTrue(again.get("access_token").getAsString().startsWith("a_"));
    }
}
