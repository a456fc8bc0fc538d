/*
 * Runs the evatr operation nodes against a local MockWebServer that is started once for the whole
 * class. The server's URL ending in /app is set as the server system property, so nodes without a
 * config port reach it, while the config port points at /port. Each test enqueues one response
 * before running a node and takes the recorded request afterwards, which keeps the server's queue
 * in step from one test to the next.
 */
package com.bratavan.nodes.evatr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.evatr.operation.abfragev1.AbfrageV1NodeFactory;
import com.bratavan.nodes.evatr.operation.eumitgliedstaatenstatusv1.EuMitgliedstaatenStatusV1NodeFactory;
import com.bratavan.nodes.evatr.port.ConfigPortObject;
import com.bratavan.nodes.evatr.port.ConfigPortObjectSpec;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class EvatrNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// This must happen before ConfigPortObjectSpec initializes, because DEFAULT_SERVER_URL
		// reads the property only once.
		System.setProperty("com.bratavan.nodes.evatr.server", SERVER.url("/app").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues one response and runs a single node, then returns the resulting table; the caller
	 * takes the recorded request.
	 */
	private static BufferedDataTable run(final String body, final int code, final Node node) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(node)).table();
	}

	static Stream<Arguments> nodes() {
		// Keeps the first entry of each factory row, only for evatr.operation factories, and
		// yields every one twice: once without and once with the config port.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("evatr.operation"))
				.flatMap(f -> Stream.of(Arguments.of(f, false), Arguments.of(f, true)));
	}

	/** Every node sends its own method and path, without the config port to the default server, with it to the port's. */
	@ParameterizedTest
	@MethodSource("nodes")
	void everyNodeRuns(final String factoryClass, final boolean withConfigPort) throws Exception {
		// The set names the optional ports to enable; "configuration" adds the config input.
		final NodeRunner runner = new NodeRunner(KnimeHost.factory(factoryClass), withConfigPort ? Set.of("configuration") : Set.of());
		// Uses /port instead of /app, so the recorded path shows which base URL the node chose.
		final ConfigPortObject config = new ConfigPortObject(new ConfigPortObjectSpec(SERVER.url("/port").toString()));
		final PortObject[] in = withConfigPort ? new PortObject[] {config} : new PortObject[0];
		// Any JSON answer will do; only the request and the output ports are checked.
		SERVER.enqueue(new MockResponse.Builder().body("{}").build());
		runner.configure(Stream.of(in).map(PortObject::getSpec).toArray(PortObjectSpec[]::new));
		final PortObject[] out = runner.execute(in, new ExecutionContext());
		final RecordedRequest request = SERVER.takeRequest();
		// The node's second keyword holds method and route, e.g. "GET /a", which becomes "GET
		// /app/a" without the port and "GET /port/a" with it.
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		assertEquals(route.replace(" /", withConfigPort ? " /port/" : " /app/"), request.getMethod() + " " + request.getUrl().encodedPath());
		assertTrue(out[0] instanceof BufferedDataTable);
		assertEquals(withConfigPort ? 2 : 1, out.length);
		if (withConfigPort) {
			// The port object is passed through as the same instance, not rebuilt.
			assertSame(config, out[1]);
		}
	}

	@Test
	void abfrageSendsTheJsonBodyAndMapsTheAnswer() throws Exception {
		final String body = "{\"anfragendeUstid\":\"DE123456789\",\"angefragteUstid\":\"ATU12345678\"}";
		final var table = run("{\"anfrageZeitpunkt\":\"2025-01-02T10:00:00+01:00\",\"status\":\"evatr-0000\"}", 200,
				Node.of(AbfrageV1NodeFactory.class, "body=" + body));
		assertEquals(body, SERVER.takeRequest().getBody().utf8());
		// The timestamp is compared in its cell's text form, where the zero seconds of 10:00:00
		// drop out.
		assertEquals("2025-01-02T10:00+01:00", table.getRows().get(0).getCell(0).toString());
		assertEquals("evatr-0000", table.getRows().get(0).getCell(3).toString());
	}

	@Test
	void euMitgliedstaatenArrayBecomesOneRowEach() throws Exception {
		final var table = run("[{\"alpha2\":\"DE\",\"name\":\"Deutschland\",\"verfuegbar\":true},{\"alpha2\":\"AT\",\"name\":\"Österreich\",\"verfuegbar\":false}]",
				200, Node.of(EuMitgliedstaatenStatusV1NodeFactory.class));
		// Drains the request so that the next test's takeRequest reads its own.
		SERVER.takeRequest();
		assertEquals(2, table.size());
		assertEquals("AT | Österreich | false", table.getRows().get(1).getCell(0) + " | " + table.getRows().get(1).getCell(1) + " | "
				+ table.getRows().get(1).getCell(2));
	}

	@Test
	void missingBodyFailsWithTheNodesMessage() {
		// An empty Body value fails as soon as the node is created, with the node's required-value
		// message.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(AbfrageV1NodeFactory.class, "body="), false));
		assertEquals("Value for “Body” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// Both the status 400 and the response text appear in the message the node model builds.
		final var e = assertThrows(KNIMEException.class, () -> run("evatr-0004", 400, Node.of(AbfrageV1NodeFactory.class)));
		assertEquals("Encountered HTTP status 400: evatr-0004", e.getMessage());
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new EuMitgliedstaatenStatusV1NodeFactory(), Set.of());
		// Empty settings lack resultFormat, and loading them leaves raw_response as the saved
		// value.
		runner.loadSettings(new NodeSettings("model"));
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
