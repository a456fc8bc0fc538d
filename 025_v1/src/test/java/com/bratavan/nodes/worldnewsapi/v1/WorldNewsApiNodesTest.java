/*
 * Runs each World News API node against a local mock HTTP server, always chained after the API key
 * node, which is given the key k1. The BeforeAll step starts the server and sets the base-URL
 * system property to its address, so it must finish before any node runs. Tests that call run
 * enqueue one response and then take the one recorded request, which keeps the shared server's
 * queue in step from test to test. The checks cover request targets and query encoding, output
 * tables, encrypted saving of the key, masking of the key in debug logs, configure and HTTP
 * failures, and dialog round trips.
 */
package com.bratavan.nodes.worldnewsapi.v1;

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

import com.bratavan.nodes.worldnewsapi.v1.auth.apikey.ApiKeyNodeFactory;
import com.bratavan.nodes.worldnewsapi.v1.operation.getgeocoordinates.GetGeoCoordinatesNodeFactory;
import com.bratavan.nodes.worldnewsapi.v1.operation.newswebsitetorssfeed.NewsWebsiteToRSSFeedNodeFactory;
import com.bratavan.nodes.worldnewsapi.v1.operation.searchnews.SearchNewsNodeFactory;
import com.bratavan.nodes.worldnewsapi.v1.operation.topnews.TopNewsNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;

class WorldNewsApiNodesTest {

	/**
	 * One server serves the whole class and answers in enqueue order, so a run whose request is
	 * never taken would leave it for the next test's takeRequest.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	static {
		// The logger reads this once, so it is set before any node logs.
		System.setProperty("knime.debug", "true");
	}

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		System.setProperty("com.bratavan.nodes.worldnewsapi.v1.server", SERVER.url("").toString().replaceAll("/$", ""));
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Enqueues exactly one response, then runs the two-node chain: the key node first, then the
	 * operation. The asserts below look for that key as api-key=k1.
	 */
	private static KnimeHost.ChainResult run(final Node operation, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(ApiKeyNodeFactory.class, "apiKey=k1"), operation));
	}

	/** Api key, then each operation: its own request carries the key as a query parameter and a table comes out. */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
			"ExtractNewsNodeFactory; url=http://a.b; /extract-news?url=http%3A%2F%2Fa.b&analyze=false",
			"ExtractNewsLinksNodeFactory; url=http://a.b analyze=true; /extract-news-links?url=http%3A%2F%2Fa.b&analyze=true",
			"GetGeoCoordinatesNodeFactory; location=Berlin; /geo-coordinates?location=Berlin",
			"SearchNewsNodeFactory; text=climate textEnabled=true language=en languageEnabled=true number=5 numberEnabled=true offset=3; /search-news?text=climate&language=en&number=5",
			"TopNewsNodeFactory; sourceCountry=us language=en; /top-news?source-country=us&language=en"})
	void everyOperationRuns(final String factory, final String settings, final String target) throws Exception {
		// Every row also gets resultFormat=raw_response, so the output holds the raw body and the
		// status. Splitting on spaces turns "location=Berlin" into ["location=Berlin",
		// "resultFormat=raw_response"] for parse.
		final var node = new Node(factory, KnimeHost.parse(List.of((settings + " resultFormat=raw_response").split(" "))));
		final var result = run(node, 200, "{\"a\":1}");
		final RecordedRequest recorded = SERVER.takeRequest();
		// The key is expected as the last query parameter. Unset flags still appear (analyze=false
		// for ExtractNews), while offset=3 without offsetEnabled=true is absent from the search
		// target.
		assertEquals("GET " + target + "&api-key=k1", recorded.getMethod() + " " + recorded.getTarget());
		// Cell 0 holds the response body and cell 1 the HTTP status.
		assertEquals("{\"a\":1} | 200", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
	}

	/** The API key is saved encrypted; loaded from the saved settings, it still reaches the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(ApiKeyNodeFactory.class, "apiKey=key-1"), false).saveSettings();
		// The saved text must not contain the plain key, so the key cannot have been stored as a
		// plain string.
		assertFalse(saved.toString().contains("key-1"), saved.toString());
		// A fresh runner loads only the saved settings, so the key in the output can come only
		// from decrypting them.
		final NodeRunner runner = new NodeRunner(new ApiKeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		// Executes with no input ports and checks the description of the first output port.
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[0], new ExecutionContext())[0]).contains("key-1"));
	}

	@Test
	void debugLogHidesTheApiKey() throws Exception {
		// The static block set knime.debug before any logging, so the request URL shows up among
		// the captured messages.
		final List<String> log = KnimeHost.logOf(() -> run(Node.of(GetGeoCoordinatesNodeFactory.class, "location=Berlin"), 200, "{}"));
		SERVER.takeRequest();
		// The key must show up only as the fixed masked text written here. The trailing space
		// means the masked value ends the logged URL, and no message may still hold the real key.
		assertTrue(log.stream().anyMatch(m -> m.contains("?location=Berlin&api-key=%E2%96%88%E2%96%88 "))
				&& log.stream().noneMatch(m -> m.contains("api-key=k1")), String.join("\n", log));
	}

	@Test
	void rssFeedGoesIntoAnXmlCell() throws Exception {
		final var table = run(Node.of(NewsWebsiteToRSSFeedNodeFactory.class, "url=http://a.b"), 200, "<rss><channel/></rss>").table();
		final RecordedRequest recorded = SERVER.takeRequest();
		// The feed request sends analyze=false by default and asks for XML through the Accept
		// header.
		assertEquals("/feed.rss?url=http%3A%2F%2Fa.b&analyze=false&api-key=k1 application/xml", recorded.getTarget() + " " + recorded.getHeaders().get("accept"));
		assertEquals("body (XML)", table.getDataTableSpec().getColumnSpec(0).toString());
		// Removes any XML declaration and trailing whitespace the XML cell adds when printed, so
		// only the document itself is compared.
		assertEquals("<rss><channel/></rss>", table.getRows().get(0).getCell(0).toString().replaceAll("<\\?xml.*?\\?>\\s*|\\s+$", ""));
	}

	@Test
	void searchNewsMapsArticlesToAStructuredTable() throws Exception {
		// Runs with default settings. The second article has only a title but still yields a row,
		// which gives two rows.
		final var table = run(Node.of(SearchNewsNodeFactory.class), 200,
				"{\"news\":[{\"title\":\"T\",\"sentiment\":0.25,\"id\":42,\"authors\":[\"A\",\"B\"]},{\"title\":\"U\"}]}").table();
		SERVER.takeRequest();
		assertEquals(2, table.size());
		final var row = table.getRows().get(0);
		// Fixed column positions: title 6, sentiment 2, id 9, and authors 12, with authors written
		// as JSON array text.
		assertEquals("T | 0.25 | 42 | [\"A\",\"B\"]", row.getCell(6) + " | " + row.getCell(2) + " | " + row.getCell(9) + " | " + row.getCell(12));
	}

	@Test
	void geoCoordinatesMapToOneRow() throws Exception {
		final var row = run(Node.of(GetGeoCoordinatesNodeFactory.class, "location=Berlin"), 200,
				"{\"latitude\":52.52,\"longitude\":13.4,\"city\":\"Berlin\"}").table().getRows().get(0);
		SERVER.takeRequest();
		// Columns 0 to 2 hold latitude, longitude and city, in that order.
		assertEquals("52.52 | 13.4 | Berlin", row.getCell(0) + " | " + row.getCell(1) + " | " + row.getCell(2));
	}

	@Test
	void missingRequiredSettingFailsConfigure() {
		// sourceCountry, which the runs row for this node sets, is left out here. Configure fails
		// before any request, so nothing is enqueued or taken.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(
				List.of(Node.of(ApiKeyNodeFactory.class, "apiKey=k1"), Node.of(TopNewsNodeFactory.class, "language=en"))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// The 402 status and the body "quota" both end up in the IOException message.
		final var e = assertThrows(java.io.IOException.class, () -> run(Node.of(GetGeoCoordinatesNodeFactory.class, "location=x"), 402, "quota"));
		assertEquals("Encountered HTTP status 402: quota", e.getMessage());
		// The request still reached the server and is taken so the queue stays empty.
		SERVER.takeRequest();
	}

	/** Every dialog shows the settings it is given and saves them unchanged (an unset text as empty text). */
	@ParameterizedTest
	@CsvSource({"ApiKeyNodeFactory, apiKey=k1", "ExtractNewsNodeFactory, url=http://a.b", "ExtractNewsLinksNodeFactory, url=http://a.b analyze=true",
			"GetGeoCoordinatesNodeFactory, location=Berlin", "NewsWebsiteToRSSFeedNodeFactory, url=http://a.b",
			"SearchNewsNodeFactory, number=7", "TopNewsNodeFactory, sourceCountry=us language=en headlinesOnly=true"})
	void dialogRoundTrip(final String factory, final String setting) throws Exception {
		final NodeRunner runner = KnimeHost.create(new Node(factory, KnimeHost.parse(List.of(setting.split(" ")))), false);
		final var dialog = runner.createDialog();
		// One empty slot stands for the node's single input spec.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new org.knime.core.node.port.PortObjectSpec[1]);
		// (?m) makes $ match at each line end, so every "key=null" line of the saved settings
		// becomes "key=". This matches the dialog, which saves an unset text as empty text.
		assertEquals(runner.saveSettings().toString().replaceAll("(?m)=null$", "="), NodeRunner.saveDialog(dialog).toString());
	}
}
