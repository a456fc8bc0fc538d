/*
 * Tests every operation node found through Plugins against a local MockWebServer whose root URL,
 * ending in "/", is set as a system property. Each chain is the API key node with "secret", then
 * one node. runWithKey enqueues one reply, and the test takes the recorded request to compare
 * method, path, query, header or body. Other tests cover paged results, JSON bodies,
 * required-setting and HTTP failures, settings migration, key decryption, and the masked key in
 * the config view.
 */
package com.bratavan.nodes.openlegaldata.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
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
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.openlegaldata.de.auth.apikey.ApiKeyNodeFactory;
import com.bratavan.nodes.openlegaldata.de.operation.casescreate.CasesCreateNodeFactory;
import com.bratavan.nodes.openlegaldata.de.operation.caseslist.CasesListNodeFactory;
import com.bratavan.nodes.openlegaldata.de.operation.casesread.CasesReadNodeFactory;
import com.bratavan.nodes.openlegaldata.de.operation.casessearchread.CasesSearchReadNodeFactory;
import com.bratavan.nodes.openlegaldata.de.operation.lawscitinglaws.LawsCitingLawsNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class OpenLegalDataNodesTest {

	/**
	 * Shared by all tests. Replies and recorded requests are queued in order, so each test that
	 * causes a request takes it.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// ends in "/" like the part's own default URL
		System.setProperty("com.bratavan.nodes.openlegaldata.de.server", SERVER.url("/").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Unlike the other suites, the body comes before the status code in this helper's parameters.
	 */
	private static KnimeHost.ChainResult runWithKey(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(ApiKeyNodeFactory.class, "apiKey=secret"), node));
	}

	static Stream<String> operationNodes() {
		// Factory names containing "openlegaldata.de.operation" are kept; the key node is not run
		// as an operation.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("openlegaldata.de.operation"));
	}

	/** Every operation node sends its own method and path with the key, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// The same id, text and citation values are given to every node, with id 7, so a route's
		// {id} becomes 7 in the expected path.
		final var result = runWithKey(new Node(factoryClass, Map.of("id", "7", "text", "t", "citation", "c")), "{\"id\":7}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		// The route from the node's second keyword, with {id} replaced by 7, must equal the method
		// plus the encoded path.
		assertEquals(route.replace("{id}", "7"), request.getMethod() + " " + request.getUrl().encodedPath());
		// This key is sent with a "Token " prefix.
		assertEquals("Token secret", request.getHeaders().get("Authorization"));
		// Replies differ in shape per node, so only the presence of a table is checked here.
		assertNotNull(result.table());
	}

	/** The key is saved encrypted; the node loaded from those settings still puts it into its output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(ApiKeyNodeFactory.class, "apiKey=secret"), false).saveSettings();
		assertFalse(saved.toString().contains("secret"));
		final NodeRunner runner = new NodeRunner(new ApiKeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		runner.configure(new PortObjectSpec[runner.getModel().getNrInPorts()]);
		final PortObject[] out = runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext());
		assertTrue(KnimeHost.describe(out[0]).contains("secret"));
	}

	@Test
	void pagedListGivesOneRowPerResult() throws Exception {
		final var result = runWithKey(Node.of(CasesListNodeFactory.class, "pageSizeEnabled=true", "pageSize=5"),
				"{\"count\":2,\"next\":null,\"previous\":null,\"results\":[{\"id\":1,\"slug\":\"a\"},{\"id\":2,\"slug\":\"b\"}]}", 200);
		// The pageSize setting goes out as the query parameter page_size.
		assertEquals("page_size=5", SERVER.takeRequest().getUrl().encodedQuery());
		// The two entries under results become two rows. count, next and previous do not add rows.
		assertEquals(2, result.table().getRows().size());
		// Row 1 holds the second result: id 2 in cell 0 and slug b in cell 1.
		assertEquals("2 | b", result.table().getRows().get(1).getCell(0) + " | " + result.table().getRows().get(1).getCell(1));
	}

	@Test
	void citingLawsGiveOneRowPerResult() throws Exception {
		final var result = runWithKey(Node.of(LawsCitingLawsNodeFactory.class, "id=7"),
				"{\"count\":2,\"next\":null,\"previous\":null,\"results\":[{\"id\":1,\"title\":\"a\"},{\"id\":2,\"title\":\"b\"}]}", 200);
		SERVER.takeRequest();
		// For citing laws the title is in cell 4, so row 1 gives "2 | b".
		assertEquals("2 | b", result.table().getRows().get(1).getCell(0) + " | " + result.table().getRows().get(1).getCell(4));
	}

	@Test
	void jsonBodyIsSentAsWritten() throws Exception {
		final String body = "{\"title\":\"T\",\"date\":\"2020-01-02\"}";
		// A 201 reply counts as success. The reply echoes the body, so the table can be checked
		// against it.
		final var result = runWithKey(Node.of(CasesCreateNodeFactory.class, "body=" + body), body, 201);
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals(body, request.getBody().utf8());
		assertTrue(request.getHeaders().get("Content-Type").startsWith("application/json"));
		// The date field lands in cell 2 as the text "2020-01-02".
		assertEquals("2020-01-02", result.table().getRows().get(0).getCell(2).toString());
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(CasesSearchReadNodeFactory.class), true));
		// An Id that is required but missing fails create with the node's own message, and no
		// request is sent.
		assertEquals("Value for “Id” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> runWithKey(Node.of(CasesReadNodeFactory.class, "id=7"), "Not found.", 404));
		// The 404 status and the body make up the message. The request is taken afterwards to keep
		// the queue in step.
		assertEquals("Encountered HTTP status 404: Not found.", e.getMessage());
		SERVER.takeRequest();
	}

	/** Old settings without a result format load the raw response; the key is saved, encrypted, under "apiKey". */
	@Test
	void persistorsAndMigration() throws Exception {
		final NodeRunner runner = new NodeRunner(new CasesReadNodeFactory(), java.util.Set.of());
		final NodeSettings old = new NodeSettings("model");
		// The old settings hold only an int id and no resultFormat.
		old.addInt("id", 7);
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
		// getPassword decrypts the value saved under "apiKey" using the string given as its second
		// argument, and returns the original key.
		assertEquals("secret", KnimeHost.create(Node.of(ApiKeyNodeFactory.class, "apiKey=secret"), false).saveSettings().getPassword("apiKey", "bratavan"));
	}

	@Test
	void configViewShowsUrlAndMaskedKey() throws Exception {
		// A chain of only the key node is run, and its config output is rendered as HTML.
		final String html = KnimeHost.viewHtml(KnimeHost.run(List.of(Node.of(ApiKeyNodeFactory.class, "apiKey=secret"))).config());
		// The mask is 17 asterisks while "secret" has 6 characters, so the mask's length does not
		// reveal the key's length.
		assertTrue(html.contains("<td>API Key</td><td>*****************</td>") && !html.contains("secret"), html);
	}
}
