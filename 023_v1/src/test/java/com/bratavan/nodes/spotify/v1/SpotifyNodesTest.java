/*
 * Runs the nodes of an OAuth 2.0 protected REST API plugin against one local MockWebServer that
 * serves both the token endpoint and the API. The BeforeAll method sets the API base to the
 * server's /v1 path and the accounts base to the server root without a trailing slash. run queues
 * a token reply and then the operation reply, so tests take the token request first and the node's
 * request second. The sign-in test also calls a local callback listener that the OAuth dialog
 * starts after its button is clicked.
 */
package com.bratavan.nodes.spotify.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvFileSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.spotify.v1.auth.oauth20.Oauth20NodeFactory;
import com.bratavan.nodes.spotify.v1.operation.createplaylist.CreatePlaylistNodeFactory;
import com.bratavan.nodes.spotify.v1.operation.gettrack.GetTrackNodeFactory;
import com.bratavan.nodes.spotify.v1.operation.search.SearchNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class SpotifyNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	/**
	 * The token reply: access token a1 and refresh token r1, which the tests expect in the Bearer
	 * header and in the saved dialog settings.
	 */
	private static final String TOKEN = "{\"access_token\":\"a1\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"r1\"}";

	/**
	 * The refresh token r0 differs from r1 in TOKEN, so the refresh request can be checked to send
	 * the configured token. The scope holds two values joined by a comma.
	 */
	private static final Map<String, String> OAUTH = Map.of("clientId", "id", "clientSecret", "secret", "refreshToken", "r0",
			"scope", "user-read-private,streaming");

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// API requests go under /v1, which is why everyNodeRuns inserts /v1 into each expected
		// route.
		System.setProperty("com.bratavan.nodes.spotify.v1.server", SERVER.url("/v1").toString());
		// Without a trailing slash, the refresh request is recorded as POST /api/token.
		System.setProperty("com.bratavan.nodes.spotify.v1.accounts", SERVER.url("").toString().replaceAll("/$", ""));
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	private static MockResponse reply(final int code, final String body) {
		return new MockResponse.Builder().code(code).body(body).build();
	}

	/** OAuth 2.0, then the node: the interceptor refreshes the token, then the node's request is sent. */
	private static KnimeHost.ChainResult run(final Node node, final int code, final String body) throws Exception {
		// The replies are queued in the order the chain sends requests: the token refresh first,
		// then the node's call with the given status and body.
		SERVER.enqueue(reply(200, TOKEN));
		SERVER.enqueue(reply(code, body));
		return KnimeHost.run(List.of(new Node(Oauth20NodeFactory.class.getName(), OAUTH), node));
	}

	/** Every text setting left empty is set, so that the node's required settings are there. */
	private static Map<String, String> required(final String factory) {
		final NodeSettings defaults = new NodeRunner(KnimeHost.factory(factory), java.util.Set.of()).saveSettings();
		final Map<String, String> settings = new HashMap<>();
		for (final String key : defaults.keySet()) {
			final String value = defaults.getString(key, "?");
			final String[] values = defaults.getStringArray(key, "?");
			if (value == null || value.isEmpty() || values != null && values.length == 0) {
				// A key named body gets the JSON object {}, and every other unset key gets "1".
				settings.put(key, key.equals("body") ? "{}" : "1");
			}
		}
		return settings;
	}

	/** Every operation node sends its own method and path with a refreshed Bearer token, and a table comes out. */
	@ParameterizedTest
	@CsvFileSource(resources = "routes.csv")
	void everyNodeRuns(final String factory, final String route) throws Exception {
		final var result = run(new Node(factory, required(factory)), 200, "{}");
		// The first recorded request must be the refresh. The replaceAll strips the HTTP version,
		// so only the method and path are compared.
		assertEquals("POST /api/token", SERVER.takeRequest().getRequestLine().replaceAll(" HTTP.*", ""));
		final RecordedRequest request = SERVER.takeRequest();
		// Inserts /v1 after the first space and turns each {name} into [^/]+. For example, "GET
		// /a/{id}" becomes "GET /v1/a/[^/]+".
		final String expected = route.replaceFirst(" ", " /v1").replaceAll("\\{[^}]+}", "[^/]+");
		assertTrue((request.getMethod() + " " + request.getUrl().encodedPath()).matches(expected), request.getRequestLine());
		// a1 comes only from the TOKEN reply, since OAUTH holds no access token, so this proves
		// the refreshed token is used.
		assertEquals("Bearer a1", request.getHeaders().get("Authorization"));
		assertNotNull(result.table());
	}

	@Test
	void tokenIsRefreshedWithTheClientCredentialsBeforeEachRequest() throws Exception {
		// type=artist,track is a comma-separated list that must be sent as two repeated type
		// parameters.
		run(Node.of(SearchNodeFactory.class, "q=abba", "type=artist,track"), 200, "{}");
		final RecordedRequest token = SERVER.takeRequest();
		// The client id and secret go in an HTTP Basic header: the Base64 of "id:secret".
		assertEquals("Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes()), token.getHeaders().get("Authorization"));
		final String form = token.getBody().utf8();
		// The form is URL-encoded, so the comma in the scope arrives as %2C. The configured r0 is
		// sent, not r1.
		assertTrue(form.contains("grant_type=refresh_token") && form.contains("refresh_token=r0")
				&& form.contains("scope=user-read-private%2Cstreaming"), form);
		assertEquals("/v1/search?q=abba&type=artist&type=track", SERVER.takeRequest().getTarget());
	}

	/** The client secret and both tokens are saved encrypted and come back unchanged from the saved settings. */
	@Test
	void secretAndTokensAreSavedEncrypted() throws Exception {
		// Three secret settings, each checked both ways in the loop.
		final Map<String, String> secrets = Map.of("clientSecret", "secret-1", "accessToken", "access-1", "refreshToken", "refresh-1");
		final NodeSettings saved = KnimeHost.create(new Node(Oauth20NodeFactory.class.getName(), secrets), false).saveSettings();
		final NodeRunner runner = new NodeRunner(new Oauth20NodeFactory(), Set.of());
		runner.loadSettings(saved);
		for (final var secret : secrets.entrySet()) {
			// Each plain value must be absent from the saved text, yet getPassword must return it
			// after a load and a save.
			assertFalse(saved.toString().contains(secret.getValue()), saved.toString());
			assertEquals(secret.getValue(), runner.saveSettings().getPassword(secret.getKey(), "bratavan"));
		}
	}

	@Test
	void jsonBodyIsPosted() throws Exception {
		// A 201 reply must not fail the node.
		run(Node.of(CreatePlaylistNodeFactory.class, "userId=u1", "body={\"name\":\"Mix\"}"), 201, "{\"id\":\"p1\"}");
		// Skips the token refresh request.
		SERVER.takeRequest();
		final RecordedRequest request = SERVER.takeRequest();
		// userId fills the path and the body is posted unchanged.
		assertEquals("POST /v1/users/u1/playlists {\"name\":\"Mix\"}", request.getMethod() + " " + request.getTarget() + " "
				+ request.getBody().utf8());
	}

	@Test
	void replyIsMappedToAStructuredTable() throws Exception {
		final var table = run(Node.of(GetTrackNodeFactory.class, "id=t1"), 200,
				"{\"id\":\"t1\",\"name\":\"Song\",\"duration_ms\":1000,\"explicit\":true,\"artists\":[{\"name\":\"A\"}]}").table();
		// Both the token request and the track request are taken to clear the queue.
		SERVER.takeRequest();
		SERVER.takeRequest();
		final var row = table.getRows().get(0);
		// Cells are picked by index: 1 artists, 4 duration_ms, 5 explicit, 9 id, 13 name. The
		// nested artists array stays as its JSON text, and any change in the table's column order
		// breaks these indices.
		assertEquals("[{\"name\":\"A\"}] | 1000 | true | t1 | Song", row.getCell(1) + " | " + row.getCell(4) + " | " + row.getCell(5)
				+ " | " + row.getCell(9) + " | " + row.getCell(13));
	}

	@Test
	void missingRequiredSettingsFailWithTheNodesMessages() {
		// The OAuth node has an id and a secret but no refresh token, so its own message is
		// expected.
		var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(List.of(Node.of(Oauth20NodeFactory.class, "clientId=id",
				"clientSecret=secret"))));
		assertEquals("Missing refresh token. Please configure the node.", e.getMessage());
		// With a complete OAuth node, an unconfigured track node fails with the generic message.
		e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(List.of(new Node(Oauth20NodeFactory.class.getName(), OAUTH),
				Node.of(GetTrackNodeFactory.class))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// The refresh succeeds and the track call gets 404. Both requests are taken below.
		final var e = assertThrows(IOException.class, () -> run(Node.of(GetTrackNodeFactory.class, "id=t1"), 404, "no track"));
		assertEquals("Encountered HTTP status 404: no track", e.getMessage());
		SERVER.takeRequest();
		SERVER.takeRequest();
	}

	/** "Authorize Access" starts the callback server; the redirect with a code is exchanged for tokens, which the dialog saves. */
	@Test
	void signInStoresTheTokensFromTheCallback() throws Exception {
		// No tokens are given, so the dialog has to obtain both through the sign-in flow.
		final NodeRunner runner = KnimeHost.create(new Node(Oauth20NodeFactory.class.getName(), Map.of("clientId", "id",
				"clientSecret", "secret", "scope", "streaming")), false);
		final var dialog = runner.createDialog();
		// The OAuth node is given an empty spec array.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[0]);
		// Queued before the click, because the code exchange is answered by this reply.
		SERVER.enqueue(reply(200, TOKEN));
		button(dialog.getPanel(), "Authorize Access").doClick();
		try {
			final OkHttpClient client = new OkHttpClient();
			String page = null;
			// Polls up to 50 times, 100 ms apart, because the callback listener on port 54321 may
			// not be listening right after the click. A refused connection just means try again.
			for (int i = 0; page == null && i < 50; i++) {
				// Acts as the browser redirect carrying code c1.
				try (var response = client.newCall(new Request.Builder().url("http://localhost:54321/?code=c1").build()).execute()) {
					page = response.body().string();
				} catch (java.net.ConnectException notYetListening) {
					Thread.sleep(100);
				}
			}
			assertTrue(page.contains("Access granted"), page);
		} finally {
			// Runs even if the assertion fails, so the dialog's close handling happens on every
			// path.
			dialog.onClose();
		}
		// The only recorded request is the code exchange, which must send c1 with
		// grant_type=authorization_code.
		final String form = SERVER.takeRequest().getBody().utf8();
		assertTrue(form.contains("code=c1") && form.contains("grant_type=authorization_code"), form);
		final NodeSettings saved = NodeRunner.saveDialog(dialog);
		// The tokens a1 and r1 from the queued reply must end up in the settings the dialog saves.
		assertEquals("a1 r1", saved.getPassword("accessToken", "bratavan") + " " + saved.getPassword("refreshToken", "bratavan"));
	}

	/**
	 * Depth-first search of a Swing container for the first button with the given label. Returns
	 * null when none matches.
	 */
	private static AbstractButton button(final Container container, final String text) {
		for (final var c : container.getComponents()) {
			// A matching button is returned at once. Any other container is searched recursively,
			// and a null result moves on to the next sibling.
			final AbstractButton found = c instanceof AbstractButton b && text.equals(b.getText()) ? b
					: c instanceof Container inner ? button(inner, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Stream<Arguments> dialogNodes() {
		// The OAuth node is paired with OAUTH, and every other dialog node with required(f).
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> new NodeRunner(KnimeHost.factory(f), java.util.Set.of()).hasDialog())
				.map(f -> Arguments.of(f, f.endsWith("Oauth20NodeFactory") ? OAUTH : required(f)));
	}

	/** Every dialog shows the settings it is given and saves them unchanged. */
	@ParameterizedTest
	@MethodSource("dialogNodes")
	void dialogRoundTrip(final String factory, final Map<String, String> settings) throws Exception {
		final NodeRunner runner = KnimeHost.create(new Node(factory, settings), false);
		final var dialog = runner.createDialog();
		// One null spec per input port.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[runner.getModel().getNrInPorts()]);
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}
}
