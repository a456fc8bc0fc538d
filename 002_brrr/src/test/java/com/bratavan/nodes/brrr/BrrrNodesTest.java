/*
 * Integration tests for the generated notification nodes, run against a local MockWebServer whose
 * URL replaces the nodes' server through a system property. Each run queues one canned response,
 * executes a node chain through KnimeHost, then takes the recorded request to check its method,
 * path, query, headers and body, along with the mapped output table. All tests share one server,
 * so each test must consume exactly the requests it causes, or later takeRequest calls would see
 * them. Further tests cover required settings, settings migration, schema checks in the dialog and
 * the config port view.
 */
package com.bratavan.nodes.brrr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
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

import com.bratavan.nodes.brrr.operation.sendnotificationget.SendNotificationGetNodeFactory;
import com.bratavan.nodes.brrr.operation.sendnotificationpost.SendNotificationPostNodeFactory;
import com.bratavan.nodes.brrr.timeout.TimeoutNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

/**
 * There is no per-test setup; shared state lives in the static server and the system property.
 */
class BrrrNodesTest {

	/**
	 * One server serves the whole class and is started once in start().
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// This is set before any node runs, so nodes send requests under /v1 of the mock server;
		// everyNodeRuns relies on that prefix when it rewrites the expected route.
		System.setProperty("com.bratavan.nodes.brrr.server", SERVER.url("/v1").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	private static KnimeHost.ChainResult run(final String body, final int code, final Node... chain) throws Exception {
		// Exactly one response is queued per run, so each run is expected to make exactly one
		// request.
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(chain));
	}

	static Stream<String> operationNodes() {
		// Takes the first entry of each registered factory array whose class name lies in the
		// brrr.operation package, so new operation nodes are tested without being listed.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("brrr.operation"));
	}

	/** Every operation node, after Timeouts on its optional config port, sends its own method and path and maps the reply. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// The timeout node comes first in the chain, so its output feeds the operation node's
		// config port.
		final var result = run("{\"success\":true}", 200, Node.of(TimeoutNodeFactory.class),
				new Node(factoryClass, java.util.Map.of("secret", "s1")));
		final RecordedRequest request = SERVER.takeRequest();
		// The second keyword holds the route as a method and a path. For example, a route "POST
		// /{secret}" is expected to arrive as "POST /v1/s1".
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		assertEquals(route.replace("{secret}", "s1").replace(" /", " /v1/"), request.getMethod() + " " + request.getUrl().encodedPath());
		// The reply's success value ends up as "true" in the first cell of the first row.
		assertEquals("true", result.table().getRows().get(0).getCell(0).toString());
		// The timeout node gets no settings, so the description shows its default read timeout.
		assertTrue(KnimeHost.describe(result.config()).contains("Read Timeout: 10 s"));
	}

	@Test
	void getSendsEnabledQueryParametersWithoutConfigPort() throws Exception {
		final var result = run("{\"success\":false,\"error\":\"bad secret\"}", 200, Node.of(SendNotificationGetNodeFactory.class,
				"secret=s1", "messageEnabled=true", "message=Hello there", "titleEnabled=true", "title=Hi"));
		// Only enabled parameters are sent, and the space in the message is percent-encoded as
		// %20.
		assertEquals("message=Hello%20there&title=Hi", SERVER.takeRequest().getUrl().encodedQuery());
		// A 200 reply reporting failure still maps success and error into the first two cells.
		assertEquals("false | bad secret", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
	}

	@Test
	void postSendsTheJsonBody() throws Exception {
		run("{\"success\":true}", 200, Node.of(SendNotificationPostNodeFactory.class, "secret=s1", "body={\"title\":\"Hi\"}"));
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("{\"title\":\"Hi\"}", request.getBody().utf8());
		// The request carries the JSON media type together with a UTF-8 charset.
		assertEquals("application/json; charset=utf-8", request.getHeaders().get("Content-Type"));
	}

	@Test
	void missingSecretFailsWithTheNodesMessage() {
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(SendNotificationGetNodeFactory.class), false));
		assertEquals("Value for “Secret” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// A 404 is turned into a KNIMEException carrying the status and the response body.
		final var e = assertThrows(KNIMEException.class, () -> run("unknown secret", 404, Node.of(SendNotificationGetNodeFactory.class, "secret=s1")));
		assertEquals("Encountered HTTP status 404: unknown secret", e.getMessage());
		// Takes the recorded request so that the next test's takeRequest sees its own request.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new SendNotificationGetNodeFactory(), java.util.Set.of());
		// Settings that hold only the secret, with no resultFormat key.
		final NodeSettings old = new NodeSettings("model");
		old.addString("secret", "s1");
		runner.loadSettings(old);
		// After loading, the saved settings carry raw_response, which is SimpleResponseMapper's
		// identifier.
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}

	@Test
	void validateJsonChecksTheBodyAgainstTheSchema() {
		final var out = new java.io.ByteArrayOutputStream();
		// Runs the dialog mode with an array body; the schema expects an object, so the validation
		// message is printed to out.
		KnimeHost.run(new String[] {"dialog", SendNotificationPostNodeFactory.class.getName(), "body=[1]"}, new java.io.PrintStream(out), System.err);
		assertTrue(out.toString().contains("array found, object expected"), out.toString());
	}

	@Test
	void configPortViewIsRegisteredOnStart() throws Exception {
		// The view of the timeout node's config port lists the read timeout that was set.
		final String html = KnimeHost.viewHtml(KnimeHost.run(List.of(Node.of(TimeoutNodeFactory.class, "readTimeout=5"))).config());
		assertTrue(html.contains("<tr><td>Read Timeout</td><td>5 s</td></tr>"), html);
	}
}
