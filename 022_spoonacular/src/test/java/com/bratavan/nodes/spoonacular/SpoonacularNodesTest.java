/*
 * Runs the operation nodes of one REST API plugin against a local MockWebServer and checks the
 * requests they send and the tables they produce. The static block sets the debug property and the
 * BeforeAll method points the plugin's server property at the mock, so both are in place before
 * any node runs. Each test that sends a request enqueues one reply, runs a chain of API key node,
 * timeout node and the node under test through run, and then takes the recorded request back. This
 * keeps the server's shared request queue aligned for the next test.
 */
package com.bratavan.nodes.spoonacular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvFileSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.spoonacular.auth.apikeyscheme.ApiKeySchemeNodeFactory;
import com.bratavan.nodes.spoonacular.operation.addtomealplan.AddToMealPlanNodeFactory;
import com.bratavan.nodes.spoonacular.operation.getrecipeinformation.GetRecipeInformationNodeFactory;
import com.bratavan.nodes.spoonacular.operation.searchrecipes.SearchRecipesNodeFactory;
import com.bratavan.nodes.spoonacular.timeout.TimeoutNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okio.ByteString;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class SpoonacularNodesTest {

	/**
	 * One server for the whole class. It is started in start and closed in stop, and it serves the
	 * queued replies in the order they were enqueued.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/**
	 * Sixteen hex digits give eight bytes. everyNodeRuns serves them for image routes and expects
	 * the first cell to print as "<8 bytes>".
	 */
	private static final ByteString PNG = ByteString.decodeHex("89504e470d0a1a0a");

	static {
		// The logger reads this once, so it is set before any node logs.
		System.setProperty("knime.debug", "true");
	}

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// SERVER.url("") ends in a slash, and the regex removes only that final one. For example,
		// a base ending in "host:8080/" is stored ending in "host:8080".
		System.setProperty("com.bratavan.nodes.spoonacular.server", SERVER.url("").toString().replaceAll("/$", ""));
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** API key, then timeout, then the node. */
	private static KnimeHost.ChainResult run(final Node node, final MockResponse response) throws Exception {
		// The reply is queued before the chain runs, because the node's request is answered by the
		// next queued response.
		SERVER.enqueue(response);
		// Order matters here: the key node, with "k1" as the value everyNodeRuns expects in
		// x-api-key, and the timeout node come before the node under test.
		return KnimeHost.run(List.of(Node.of(ApiKeySchemeNodeFactory.class, "apiKey=k1"),
				Node.of(TimeoutNodeFactory.class, "readTimeout=5"), node));
	}

	private static MockResponse reply(final int code, final String body) {
		return new MockResponse.Builder().code(code).body(body).build();
	}

	/** Every text setting left empty is set, so that the node's required settings are there. */
	private static Map<String, String> required(final String factory) {
		// Saves a fresh node's default settings, so the loop below sees the node's own setting
		// keys.
		final NodeSettings defaults = new NodeRunner(KnimeHost.factory(factory), java.util.Set.of()).saveSettings();
		final Map<String, String> settings = new HashMap<>();
		for (final String key : defaults.keySet()) {
			final String value = defaults.getString(key, "?");
			final String[] values = defaults.getStringArray(key, "?");
			// Each key is read both as a string and as a string array. It counts as unset if the
			// string is null or empty, or if the array is empty.
			if (value == null || value.isEmpty() || values != null && values.length == 0) {
				// Unset keys get "1", so required values are present. Keys with a non-empty
				// default are left out of the map.
				settings.put(key, "1");
			}
		}
		return settings;
	}

	/** Every operation node sends its own method and path with the key, and maps the reply to a table. */
	@ParameterizedTest
	@CsvFileSource(resources = "routes.csv")
	void everyNodeRuns(final String factory, final String route) throws Exception {
		// Routes ending in .png get the raw image bytes, and every other route gets the JSON body
		// {}.
		final boolean png = route.endsWith(".png");
		final var response = png ? new MockResponse.Builder().body(new okio.Buffer().write(PNG)).build() : reply(200, "{}");
		final var result = run(new Node(factory, required(factory)), response);
		final RecordedRequest request = SERVER.takeRequest();
		// Each {name} placeholder becomes [^/]+, so "GET /a/{id}/b" matches "GET /a/1/b". The
		// failure message shows the full target with its query.
		assertTrue((request.getMethod() + " " + request.getUrl().encodedPath()).matches(route.replaceAll("\\{[^}]+}", "[^/]+")),
				request.getMethod() + " " + request.getTarget());
		assertEquals("k1", request.getHeaders().get("x-api-key"));
		// Only image routes may produce a first column whose type is named "PNG Image".
		assertEquals(png, "PNG Image".equals(result.table().getDataTableSpec().getColumnSpec(0).getType().getName()));
		// The first row holds the reply body in cell 0 and the status code in cell 1. An image
		// body prints as its byte count.
		assertEquals((png ? "<8 bytes>" : "{}") + " | 200",
				result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
	}

	/** The API key is saved encrypted; loaded from the saved settings, it still reaches the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		// The saved text of the settings must not contain the plain key.
		final NodeSettings saved = KnimeHost.create(Node.of(ApiKeySchemeNodeFactory.class, "apiKey=key-1"), false).saveSettings();
		assertFalse(saved.toString().contains("key-1"), saved.toString());
		final NodeRunner runner = new NodeRunner(new ApiKeySchemeNodeFactory(), Set.of());
		runner.loadSettings(saved);
		// A fresh runner loads those saved settings and executes with no inputs. Its described
		// output must carry the plain key again, so the value is decrypted on load.
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[0], new ExecutionContext())[0]).contains("key-1"));
	}

	@Test
	void onlyEnabledQueryParametersAreSent() throws Exception {
		// Only query has its enabled flag set, so number=5 is not sent. The space in the query is
		// percent-encoded as %20.
		run(Node.of(SearchRecipesNodeFactory.class, "queryEnabled=true", "query=pasta salad", "number=5"), reply(200, "{}"));
		assertEquals("/recipes/complexSearch?query=pasta%20salad", SERVER.takeRequest().getTarget());
	}

	@Test
	void jsonBodyIsPosted() throws Exception {
		// username fills the path, hash goes into the query string, and body is posted unchanged.
		run(Node.of(AddToMealPlanNodeFactory.class, "username=dsky", "hash=h", "body={\"slot\":1}"), reply(200, "{}"));
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("POST /mealplanner/dsky/items?hash=h {\"slot\":1}", request.getMethod() + " " + request.getTarget() + " "
				+ request.getBody().utf8());
	}

	@Test
	void debugLogHidesTheHash() throws Exception {
		// logOf collects the messages logged while the chain runs.
		final List<String> log = KnimeHost.logOf(() -> run(Node.of(AddToMealPlanNodeFactory.class, "username=dsky", "hash=h7", "body={}"), reply(200, "{}")));
		// Taken only to clear the queue for later tests.
		SERVER.takeRequest();
		// The logged URL must show a fixed percent-encoded mask where the hash was, and h7 must
		// appear in no message.
		assertTrue(log.stream().anyMatch(m -> m.contains("/mealplanner/dsky/items?hash=%E2%96%88%E2%96%88 "))
				&& log.stream().noneMatch(m -> m.contains("h7")), String.join("\n", log));
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		final var e = assertThrows(InvalidSettingsException.class,
				() -> KnimeHost.run(List.of(Node.of(ApiKeySchemeNodeFactory.class), Node.of(AddToMealPlanNodeFactory.class))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// A 402 reply makes the node throw an IOException whose message joins the status code and
		// the body.
		final var e = assertThrows(IOException.class, () -> run(Node.of(GetRecipeInformationNodeFactory.class, "id=1"), reply(402, "quota")));
		assertEquals("Encountered HTTP status 402: quota", e.getMessage());
		// The request was sent even though the node failed, so it is taken here.
		SERVER.takeRequest();
	}

	static Stream<String> dialogNodes() {
		// f[0] is the factory class name of each registered row. Only factories whose node has a
		// dialog are kept.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> new NodeRunner(KnimeHost.factory(f), java.util.Set.of()).hasDialog());
	}

	/** Every dialog shows the settings it is given and saves them unchanged. */
	@ParameterizedTest
	@MethodSource("dialogNodes")
	void dialogRoundTrip(final String factory) throws Exception {
		final NodeRunner runner = KnimeHost.create(new Node(factory, required(factory)), false);
		final var dialog = runner.createDialog();
		// The input specs are an array of nulls, one per input port.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[runner.getModel().getNrInPorts()]);
		// Comparing the toString forms requires the dialog to write back every key with an
		// identical value.
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}
}
