/*
 * Tests the wosjournal nodes against a local MockWebServer whose base URL ends in /v1. Each test
 * runs the key node with apiKey secret before the node under test. Debug logging is switched on in
 * a static block, so the log test can inspect how the key header is logged. Each HTTP test queues
 * one reply, runs the chain, takes the recorded request and checks method, path, the X-ApiKey
 * header and query, as well as the output table's body and status cells. Other tests cover
 * encrypted saving of the key, validation messages and migration of settings without a result
 * format.
 */
package com.bratavan.nodes.library.wosjournal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.library.wosjournal.auth.key.KeyNodeFactory;
import com.bratavan.nodes.library.wosjournal.operation.getjournalbyid.GetJournalByIdNodeFactory;
import com.bratavan.nodes.library.wosjournal.operation.searchjournals.SearchJournalsNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class WosJournalNodesTest {

	/**
	 * Shared by every test; it is started in start() and closed in stop().
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	static {
		// The logger reads this once, so it is set before any node logs.
		System.setProperty("knime.debug", "true");
	}

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// /v1 is part of the base URL, so every path is expected with that prefix.
		System.setProperty("com.bratavan.nodes.library.wosjournal.server", SERVER.url("/v1").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues one reply with the given body and status, then runs the key node followed by the
	 * given node. Callers take the recorded request afterwards.
	 */
	private static KnimeHost.ChainResult runWithKey(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(KeyNodeFactory.class, "apiKey=secret"), node));
	}

	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("wosjournal.operation"));
	}

	/** Every operation node sends its own method and path with the key, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// Every node gets id J1 and year 2020, which fill the {id} and {year} placeholders.
		final var result = runWithKey(new Node(factoryClass, java.util.Map.of("id", "J1", "year", "2020")), "{\"a\":1}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		// Splits the route at its first space: the part after it is the path with placeholders
		// filled, and the part before it is the method. For example, "GET /x/{id}" expects "GET
		// /v1/x/J1".
		final String path = route.substring(route.indexOf(' ') + 1).replace("{id}", "J1").replace("{year}", "2020");
		assertEquals(route.substring(0, route.indexOf(' ')) + " /v1" + path, request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("secret", request.getHeaders().get("X-ApiKey"));
		// Cell 0 holds the raw reply body and cell 1 the HTTP status as text.
		assertEquals("{\"a\":1}", result.table().getRows().get(0).getCell(0).toString());
		assertEquals("200", result.table().getRows().get(0).getCell(1).toString());
	}

	/** The API key is saved encrypted, and the saved settings still put it into the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(KeyNodeFactory.class, "apiKey=my-key"), false).saveSettings();
		// The plain key must not appear anywhere in the string form of the saved settings.
		assertFalse(saved.toString().contains("my-key"));
		final NodeRunner runner = new NodeRunner(new KeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		// The input array is sized to the runner's input port count and left null, and the key in
		// the output can only come from decrypting the loaded settings.
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext())[0]).contains("my-key"));
	}

	@Test
	void debugLogHidesTheApiKey() throws Exception {
		// logOf collects the log lines written while the chain runs. The key header must be logged
		// with a masked value, and no line may contain the key text.
		final List<String> log = KnimeHost.logOf(() -> runWithKey(Node.of(GetJournalByIdNodeFactory.class, "id=J1"), "{}", 200));
		SERVER.takeRequest();
		assertTrue(log.contains("DEBUG X-ApiKey: \u2588\u2588") && log.stream().noneMatch(m -> m.contains("secret")), String.join("\n", log));
	}

	@Test
	void onlyEnabledQueryParametersAreSent() throws Exception {
		runWithKey(Node.of(SearchJournalsNodeFactory.class, "qEnabled=true", "q=cell biology", "limitEnabled=true", "limit=5"), "[]", 200);
		// Only the enabled q and limit are sent, with the space in q percent-encoded as %20.
		assertEquals("q=cell%20biology&limit=5", SERVER.takeRequest().getUrl().encodedQuery());
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(GetJournalByIdNodeFactory.class), true));
		// Without an id setting, validation must fail with a message naming the field's label ID.
		assertEquals("Value for “ID” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> runWithKey(Node.of(GetJournalByIdNodeFactory.class, "id=J1"), "unknown journal", 404));
		// The message joins the status and the raw reply body.
		assertEquals("Encountered HTTP status 404: unknown journal", e.getMessage());
		// Takes the recorded request so the next test does not read it.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetJournalByIdNodeFactory(), java.util.Set.of());
		// Settings holding only id and no resultFormat key. After loading and saving them,
		// resultFormat must read raw_response.
		final NodeSettings old = new NodeSettings("model");
		old.addString("id", "J1");
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
