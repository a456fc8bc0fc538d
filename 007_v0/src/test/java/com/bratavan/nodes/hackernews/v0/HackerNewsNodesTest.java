/*
 * Tests the Hacker News v0 nodes against a MockWebServer at /v0. In each test, one reply is queued
 * before the run, and the recorded request is taken after it. everyNodeRuns drives every
 * hackernews.v0 factory with id 7 and the raw_response format, and expects the route from the
 * node's second keyword. Other tests cover the optional config port, the structured table of Get
 * Item, a missing required setting, HTTP errors, loading settings with no resultFormat, and
 * ArrayInput when it is disabled.
 */
package com.bratavan.nodes.hackernews.v0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.hackernews.v0.operation.getitem.GetItemNodeFactory;
import com.bratavan.nodes.hackernews.v0.operation.getuser.GetUserNodeFactory;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class HackerNewsNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		System.setProperty("com.bratavan.nodes.hackernews.v0.server", SERVER.url("/v0").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	private static BufferedDataTable run(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		// The reply must be queued before the run, since the node's request is answered from the
		// queue.
		return KnimeHost.run(List.of(node)).table();
	}

	static Stream<String> nodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("hackernews.v0"));
	}

	/** Every node, without the optional config port, sends its own GET request and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("nodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// With raw_response, the table holds the reply body in cell 0 and the status in cell 1, as
		// the last assertion checks.
		final var table = run(new Node(factoryClass, Map.of("id", "7", "resultFormat", "raw_response")), "[1,2]", 200);
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		// "GET " becomes "GET /v0", which adds the base path, and {id} becomes 7, the id from the
		// settings.
		assertEquals(route.replace("GET ", "GET /v0").replace("{id}", "7"), request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("[1,2] | 200", table.getRows().get(0).getCell(0) + " | " + table.getRows().get(0).getCell(1));
	}

	/** With the optional config port connected, its spec's URL is used and the config passes through. */
	@Test
	void connectedConfigPortIsUsedAndPassedThrough() throws Exception {
		// Creates the node with its optional "configuration" port, so input 0 carries the config.
		final NodeRunner runner = new NodeRunner(new GetItemNodeFactory(), Set.of("configuration"));
		final NodeSettings settings = runner.saveSettings();
		settings.addParsed("id", "3");
		runner.loadSettings(settings);
		// The spec's URL /other replaces the server from the system property; it is still this
		// server, so the request is recorded.
		final var config = new ConfigPortObject(new ConfigPortObjectSpec(SERVER.url("/other").toString()));
		runner.configure(new org.knime.core.node.port.PortObjectSpec[] {config.getSpec()});
		SERVER.enqueue(new MockResponse.Builder().body("{\"id\":3}").build());
		final PortObject[] out = runner.execute(new PortObject[] {config}, new ExecutionContext());
		assertEquals("/other/item/3.json", SERVER.takeRequest().getUrl().encodedPath());
		// Output port 1 returns the very object that came in, not a copy.
		assertSame(config, out[1]);
	}

	/** The structured table of "Get Item" puts the fields of the item into one row of typed cells. */
	@Test
	void itemBecomesStructuredTable() throws Exception {
		final var table = run(Node.of(GetItemNodeFactory.class, "id=8863"),
				"{\"id\":8863,\"type\":\"story\",\"by\":\"dhouston\",\"time\":1175714200,\"kids\":[8952,9224],\"score\":111,\"title\":\"My YC app\"}", 200);
		SERVER.takeRequest();
		final var row = table.getRows().get(0);
		// Cell 1 is "?" because the reply has no value for it. Cells 9, 11 and 12 hold kids, score
		// and title.
		assertEquals("8863|?|story|dhouston|1175714200|[8952,9224]|111|My YC app", String.join("|", row.getCell(0).toString(),
				row.getCell(1).toString(), row.getCell(2).toString(), row.getCell(3).toString(), row.getCell(4).toString(),
				row.getCell(9).toString(), row.getCell(11).toString(), row.getCell(12).toString()));
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// With no id, creating the node fails with the node's message naming the field.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(GetUserNodeFactory.class), false));
		assertEquals("Value for “ID” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> run(Node.of(GetUserNodeFactory.class, "id=nobody"), "not found", 404));
		assertEquals("Encountered HTTP status 404: not found", e.getMessage());
		// Removes the failed request, so it doesn't reach a later test.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetItemNodeFactory(), Set.of());
		final NodeSettings old = new NodeSettings("model");
		old.addInt("id", 1);
		runner.loadSettings(old);
		// Settings with only an int id load and then save back with resultFormat raw_response.
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}

	@Test
	void disabledArrayInputOffersNoRemoveButton() {
		final ArrayInput input = new ArrayInput();
		// With two rows the remove buttons would be enabled, so only the disabled state can turn
		// them off here.
		input.setValues(new String[] { "a", "b" });
		input.setEnabled(false);
		// "–" is the remove button's text. Disabling the panel must leave no enabled remove button
		// in any row.
		assertTrue(Arrays.stream(input.getComponents()).flatMap(row -> Arrays.stream(((Container) row).getComponents()))
				.noneMatch(c -> c instanceof JButton b && b.getText().equals("–") && b.isEnabled()));
	}
}
