/*
 * Runs the operation nodes end to end against a local mock HTTP server and checks both the request
 * they send and the table they produce. All tests share one server. Each test queues exactly one
 * response, runs a node, and takes the one recorded request, so a request from one test is never
 * seen by the next. Settings validation and settings migration are tested without sending any
 * request.
 */
package com.bratavan.nodes.library.wosstarter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.library.wosstarter.operation.getjournalbyid.GetJournalByIdNodeFactory;
import com.bratavan.nodes.library.wosstarter.operation.searchdocuments.SearchDocumentsNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class WosStarterNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// Must run before ConfigPortObjectSpec is initialized, because its default URL reads this
		// property only once; the nodes then call the mock server under /v1.
		System.setProperty("com.bratavan.nodes.library.wosstarter.server", SERVER.url("/v1").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** Runs the node alone: the host feeds it the part's default config (no node of the part produces one). */
	private static KnimeHost.ChainResult run(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).addHeader("Content-Type", "application/json").body(body).build());
		return KnimeHost.run(List.of(node));
	}

	static Stream<String> operationNodes() {
		// Keeps the first element of each entry, the factory class name, and only those names in
		// the operation package.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("wosstarter.operation"));
	}

	/** Every node sends its own method and path and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// The settings fill q, uid and id all at once, so whichever of them a node requires is
		// present.
		final var result = run(new Node(factoryClass, Map.of("q", "TS=(cadmium)", "uid", "U1", "id", "J1")), "{\"a\":1}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		// The second keyword holds the route, for instance "GET /journals/{id}", which gives
		// method GET and path /journals/J1, so the expected request is GET /v1/journals/J1.
		final String path = route.substring(route.indexOf(' ') + 1).replace("{uid}", "U1").replace("{id}", "J1");
		assertEquals(route.substring(0, route.indexOf(' ')) + " /v1" + path, request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("application/json", request.getHeaders().get("accept"));
		// The raw JSON body comes back unchanged in the first cell of the first row.
		assertEquals("{\"a\":1}", result.table().getRows().get(0).getCell(0).toString());
	}

	@Test
	void onlyEnabledQueryParametersAreSent() throws Exception {
		run(Node.of(SearchDocumentsNodeFactory.class, "q=TS=(cadmium)", "limitEnabled=true", "limit=5", "page=3"), "{}", 200);
		// page has no enabled flag set and is dropped; q is percent-encoded (TS=(cadmium) becomes
		// TS%3D%28cadmium%29), and limit follows q.
		assertEquals("q=TS%3D%28cadmium%29&limit=5", SERVER.takeRequest().getUrl().encodedQuery());
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// No settings are given, so validation fails before any request is made and no response
		// has to be queued.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(SearchDocumentsNodeFactory.class), false));
		assertEquals("Value for “Query” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> run(Node.of(GetJournalByIdNodeFactory.class, "id=J1"), "not found", 404));
		assertEquals("Encountered HTTP status 404: not found", e.getMessage());
		// Takes the recorded request off the queue so the next test's takeRequest gets its own
		// request.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetJournalByIdNodeFactory(), java.util.Set.of());
		// No server call happens: settings are only loaded and saved, and the missing resultFormat
		// key is filled in with raw_response.
		final NodeSettings old = new NodeSettings("model");
		old.addString("id", "J1");
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
