/*
 * Tests the news API nodes against a local MockWebServer whose /v2 URL is published through a
 * system property before any test runs. Most chains start with the auth-header node carrying the
 * key k1, followed by one operation node. Each test that expects a request enqueues exactly one
 * reply and then takes the recorded request, so the shared server's replies and requests stay in
 * step from test to test. Other tests cover encrypted storage of the key, mapping articles to a
 * typed table, failures at configure time and on HTTP errors, and dialogs that save what they
 * loaded.
 */
package com.bratavan.nodes.newsapi.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.newsapi.v2.auth.authheader.AuthHeaderNodeFactory;
import com.bratavan.nodes.newsapi.v2.operation.geteverything.GetEverythingNodeFactory;
import com.bratavan.nodes.newsapi.v2.operation.getsources.GetSourcesNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;

class NewsApiNodesTest {

	/**
	 * One server is shared by every test in the class. Replies are served in the order they are
	 * enqueued, and requests are recorded in order, so a test that causes a request takes it with
	 * takeRequest; otherwise the next test would read the leftover one.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The property is set before any node runs. Its value ends in /v2, so every expected
		// target in everyOperationRuns begins with /v2/.
		System.setProperty("com.bratavan.nodes.newsapi.v2.server", SERVER.url("/v2").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Enqueues one reply with the given status and body, then runs the auth node followed by the
	 * operation. The tests then find k1 in the Authorization header of the operation's request.
	 */
	private static KnimeHost.ChainResult run(final Node operation, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(AuthHeaderNodeFactory.class, "apiKey=k1"), operation));
	}

	/** Auth header, then each operation: its own request carries the key and only the enabled parameters. */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
			"GetEverythingNodeFactory; q=bitcoin qEnabled=true pageSize=5 pageSizeEnabled=true resultFormat=raw_response; /v2/everything/?q=bitcoin&pageSize=5",
			"GetTopHeadlinesNodeFactory; country=us countryEnabled=true category=business categoryEnabled=true page=2; /v2/top-headlines/?country=us&category=business",
			"GetSourcesNodeFactory; language=en languageEnabled=true; /v2/top-headlines/sources?language=en"})
	void everyOperationRuns(final String factory, final String settings, final String target) throws Exception {
		// The settings text is split on spaces into key=value entries, so "country=us
		// countryEnabled=true ... page=2" becomes five entries. The expected top-headlines target
		// has no page parameter because page has no enabled flag set.
		final var result = run(new Node(factory, KnimeHost.parse(List.of(settings.split(" ")))), 200, "{\"status\":\"ok\"}");
		final RecordedRequest recorded = SERVER.takeRequest();
		// getTarget gives the path together with the query string, so both the route and the exact
		// parameter order are checked.
		assertEquals("GET " + target, recorded.getMethod() + " " + recorded.getTarget());
		assertEquals("k1", recorded.getHeaders().get("Authorization"));
		// In the raw-response table, cell 0 holds the body and cell 1 the status, which join to
		// "{"status":"ok"} | 200".
		assertEquals("{\"status\":\"ok\"} | 200", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
	}

	/** The key is saved encrypted; the node loaded from those settings still puts it into its output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		// The printed settings must not contain the key as plain text.
		final NodeSettings saved = KnimeHost.create(Node.of(AuthHeaderNodeFactory.class, "apiKey=k-1"), false).saveSettings();
		assertFalse(saved.toString().contains("k-1"));
		// A new runner loads only the saved settings, so finding k-1 in the output shows that
		// loading restores the key. The port arrays are sized by the in-port count and left full
		// of nulls.
		final NodeRunner runner = new NodeRunner(new AuthHeaderNodeFactory(), Set.of());
		runner.loadSettings(saved);
		runner.configure(new PortObjectSpec[runner.getModel().getNrInPorts()]);
		final PortObject[] out = runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext());
		assertTrue(KnimeHost.describe(out[0]).contains("k-1"));
	}

	@Test
	void everythingMapsArticlesToAStructuredTable() throws Exception {
		final var table = run(Node.of(GetEverythingNodeFactory.class), 200, "{\"articles\":[{\"source\":{\"id\":\"s1\",\"name\":\"S One\"},"
				+ "\"author\":\"A\",\"title\":\"T\",\"url\":\"http://x\",\"publishedAt\":\"2024-05-01T10:00:00Z\",\"content\":\"C\"}]}").table();
		SERVER.takeRequest();
		// One article yields one row spread over 9 columns.
		assertEquals(9, table.getDataTableSpec().getNumColumns());
		final var row = table.getRows().get(0);
		// Cells 0, 1, 3, 7 and 8 hold the source id, source name, title, publication time and
		// content. "2024-05-01T10:00:00Z" prints as "2024-05-01T10:00Z" because the cell's text
		// form drops zero seconds.
		assertEquals("s1 | S One | T | 2024-05-01T10:00Z | C",
				String.join(" | ", row.getCell(0).toString(), row.getCell(1).toString(), row.getCell(3).toString(), row.getCell(7).toString(), row.getCell(8).toString()));
		// Cell 4 must be a missing cell, not empty text.
		assertEquals(true, row.getCell(4).isMissing());
	}

	@Test
	void missingResultFormatFailsConfigure() {
		// An empty resultFormat makes configure fail, so no request is sent. That is why this test
		// neither enqueues a reply nor takes a request.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(
				List.of(Node.of(AuthHeaderNodeFactory.class, "apiKey=k1"), Node.of(GetSourcesNodeFactory.class, "resultFormat="))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// Both the 401 status and the reply body appear in the IOException message. The request is
		// taken afterwards so the next test does not read it.
		final var e = assertThrows(java.io.IOException.class, () -> run(Node.of(GetSourcesNodeFactory.class), 401, "apiKeyInvalid"));
		assertEquals("Encountered HTTP status 401: apiKeyInvalid", e.getMessage());
		SERVER.takeRequest();
	}

	/** Every dialog shows the settings it is given and saves them unchanged (an unset text as empty text). */
	@ParameterizedTest
	@CsvSource({"AuthHeaderNodeFactory, apiKey=k1", "GetEverythingNodeFactory, q=ai", "GetTopHeadlinesNodeFactory, sources=bbc-news",
			"GetSourcesNodeFactory, country=de"})
	void dialogRoundTrip(final String factory, final String setting) throws Exception {
		// The Node is built from the factory's simple name as given in the CSV row.
		final NodeRunner runner = KnimeHost.create(new Node(factory, KnimeHost.parse(List.of(setting))), false);
		final var dialog = runner.createDialog();
		// The dialog gets a one-element spec array whose only entry is null.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new org.knime.core.node.port.PortObjectSpec[1]);
		// Lines ending in "=null" in the runner's settings are rewritten to "=", because the
		// dialog saves an unset text as empty text. For example, an unset "q=null" is compared as
		// "q=".
		assertEquals(runner.saveSettings().toString().replaceAll("(?m)=null$", "="), NodeRunner.saveDialog(dialog).toString());
	}
}
