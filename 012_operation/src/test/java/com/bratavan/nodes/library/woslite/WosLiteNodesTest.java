/*
 * Exercises the woslite operation nodes end to end against a MockWebServer: each test queues one
 * canned response, runs a node through KnimeHost, then checks the recorded request and the output
 * table or error. The server starts once for the class, and its URL goes into the system property
 * the config spec reads for its default server, so every node talks to it. Responses and recorded
 * requests are shared queues, so each test takes exactly the request it caused.
 */
package com.bratavan.nodes.library.woslite;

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
import org.knime.core.data.DataRow;
import org.knime.core.data.DataType;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.library.woslite.operation.getbyid.GetByIdNodeFactory;
import com.bratavan.nodes.library.woslite.operation.search.SearchNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class WosLiteNodesTest {

	/**
	 * One server for all tests; its queues of responses and recorded requests carry over from test
	 * to test.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// Must happen before the config spec class initialises, since DEFAULT_SERVER_URL reads
		// this property only once, at that point.
		System.setProperty("com.bratavan.nodes.library.woslite.server", SERVER.url("/api/woslite").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** Runs the node alone: the host feeds it the part's default config (no node of the part produces one). */
	private static KnimeHost.ChainResult run(final Node node, final MockResponse response) throws Exception {
		// Queued before the run because the server answers incoming requests with queued responses
		// in order.
		SERVER.enqueue(response);
		return KnimeHost.run(List.of(node));
	}

	private static MockResponse json(final int code, final String body) {
		return new MockResponse.Builder().code(code).addHeader("Content-Type", "application/json").body(body).build();
	}

	static Stream<String> operationNodes() {
		// Each factory entry is an array whose first element is the class name; only names
		// containing "woslite.operation" are kept.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("woslite.operation"));
	}

	/** Every node sends its own method and path and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		final var result = run(new Node(factoryClass,
				Map.of("databaseId", "WOS", "usrQuery", "TS=(cadmium)", "uniqueId", "U1", "queryId", "7")), json(200, "{\"a\":1}"));
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		// Worked example: a keyword "GET /query/{queryId}" splits into method "GET" and path
		// "/query/7", so the request must read "GET /api/woslite/query/7".
		final String path = route.substring(route.indexOf(' ') + 1).replace("{uniqueId}", "U1").replace("{queryId}", "7");
		assertEquals(route.substring(0, route.indexOf(' ')) + " /api/woslite" + path,
				request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("application/json, application/xml", request.getHeaders().get("accept"));
		assertEquals("{\"a\":1}", result.table().getRows().get(0).getCell(0).toString());
	}

	@Test
	void rateLimitHeadersLandInLongColumns() throws Exception {
		final var result = run(Node.of(SearchNodeFactory.class, "databaseId=WOS", "usrQuery=TS=(cadmium)", "count=5"),
				new MockResponse.Builder().addHeader("Content-Type", "application/json").addHeader("X-RateLimit-Remaining-second", "4")
						.addHeader("X-RateLimit-Limit-second", "5").addHeader("x-paginate-by-query-id", "/query/9").body("{}").build());
		// firstRecord=1 is not among the given settings, so it comes from the node's defaults; the
		// "=", "(" and ")" in the query arrive percent-encoded.
		assertEquals("databaseId=WOS&usrQuery=TS%3D%28cadmium%29&count=5&firstRecord=1", SERVER.takeRequest().getUrl().encodedQuery());
		final DataRow row = result.table().getRows().get(0);
		final var remaining = (DataType.ValueCell) row.getCell(2);
		// Both rate-limit headers must arrive as long cells holding 4 and 5, not as strings.
		assertEquals(List.of(LongCellFactory.TYPE, 4L, 5L),
				List.of(remaining.getType(), remaining.getValue(), ((DataType.ValueCell) row.getCell(3)).getValue()));
		// The pagination header value is copied unchanged into the fifth column.
		assertEquals("/query/9", row.getCell(4).toString());
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// Creating the node with only databaseId must fail with the node's own message for the
		// missing unique ID.
		final var e = assertThrows(InvalidSettingsException.class,
				() -> KnimeHost.create(Node.of(GetByIdNodeFactory.class, "databaseId=WOS"), false));
		assertEquals("Value for “Unique ID” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class,
				() -> run(Node.of(GetByIdNodeFactory.class, "databaseId=WOS", "uniqueId=U1"), json(403, "quota exceeded")));
		assertEquals("Encountered HTTP status 403: quota exceeded", e.getMessage());
		// Drains the recorded request so a later test's takeRequest does not receive this one.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetByIdNodeFactory(), java.util.Set.of());
		final NodeSettings old = new NodeSettings("model");
		old.addString("databaseId", "WOS");
		old.addString("uniqueId", "U1");
		runner.loadSettings(old);
		// Settings with no resultFormat key must load and then save with resultFormat set to
		// raw_response.
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
