/*
 * Tests the Scopus nodes against a local MockWebServer whose base URL ends in /content. Each test
 * runs one of three auth nodes (header key, query key or bearer token) followed by the node under
 * test. Each HTTP test queues one reply with a chosen content type and runs the chain. It then
 * takes the recorded request to check method, path, headers, query and body, and reads the first
 * cell of the output table. The server and its URL property are shared, so tests that send a
 * request take it afterwards. Other tests check encrypted saving of each secret, the dialog
 * printout's JSON validation message, validation errors and migration.
 */
package com.bratavan.nodes.library.scopus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.data.xml.XMLCellFactory;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.library.scopus.auth.apikeyheader.ApiKeyHeaderNodeFactory;
import com.bratavan.nodes.library.scopus.auth.apikeyquery.ApiKeyQueryNodeFactory;
import com.bratavan.nodes.library.scopus.auth.bearerauth.BearerAuthNodeFactory;
import com.bratavan.nodes.library.scopus.operation.abstractbydoi.AbstractByDoiNodeFactory;
import com.bratavan.nodes.library.scopus.operation.scopussearch.ScopusSearchNodeFactory;
import com.bratavan.nodes.library.scopus.operation.submitauthorfeedback.SubmitAuthorFeedbackNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class ScopusNodesTest {

	/**
	 * Shared by every test; it is started in start() and closed in stop().
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/** A value for every path parameter and required setting of the operation nodes. */
	private static final Map<String, String> REQUIRED = Stream.of("doi", "eid", "pii", "pui", "pubmedId", "scopusId",
			"affiliationId", "authorId", "orcid", "isbn", "issn", "query", "value").collect(Collectors.toMap(k -> k, k -> "V1"));

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The base URL includes /content, so every path the nodes send is expected under that
		// prefix.
		System.setProperty("com.bratavan.nodes.library.scopus.server", SERVER.url("/content").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues one reply with the given content type and status, then runs the auth node followed by
	 * the operation node.
	 */
	private static KnimeHost.ChainResult run(final Node auth, final Node node, final String type, final String body, final int code)
			throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).addHeader("Content-Type", type).body(body).build());
		return KnimeHost.run(List.of(auth, node));
	}

	/**
	 * The header-key auth node with key k1, used by most tests.
	 */
	private static Node headerKey() {
		return Node.of(ApiKeyHeaderNodeFactory.class, "apiKey=k1");
	}

	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("scopus.operation"));
	}

	/** Every operation node sends its own method and path with the header key, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		final var result = run(headerKey(), new Node(factoryClass, REQUIRED), "application/json", "{\"a\":1}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		final String actual = request.getMethod() + " " + request.getUrl().encodedPath();
		// Routes are written without the prefix, so " /" after the method becomes " /content/"
		// before each {name} becomes [^/]+. For example, "POST /feedback/author" becomes "POST
		// /content/feedback/author".
		assertTrue(actual.matches(route.replace(" /", " /content/").replaceAll("\\{[^}]+}", "[^/]+")), route + " <> " + actual);
		assertEquals("k1", request.getHeaders().get("X-ELS-APIKey"));
		// The JSON reply lands unchanged in the first cell of the first row.
		assertEquals("{\"a\":1}", result.table().getRows().get(0).getCell(0).toString());
	}

	/** Each auth node saves its secret encrypted, and the saved settings still put it into the output config. */
	@ParameterizedTest
	@CsvSource({"ApiKeyHeaderNodeFactory, apiKey", "ApiKeyQueryNodeFactory, apiKey", "BearerAuthNodeFactory, bearer"})
	void secretIsSavedEncrypted(final String factory, final String key) throws Exception {
		// The factory is named by its simple class name and resolved by KnimeHost. The setting key
		// differs per node: apiKey or bearer.
		final NodeSettings saved = KnimeHost.create(new Node(factory, Map.of(key, "my-key")), false).saveSettings();
		assertFalse(saved.toString().contains("my-key"));
		final NodeRunner runner = new NodeRunner(KnimeHost.factory(factory), Set.of());
		runner.loadSettings(saved);
		// The input array is sized to the runner's input port count and left filled with null, so
		// the same call fits each of the three auth nodes.
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext())[0]).contains("my-key"));
	}

	@Test
	void autoAcceptsEveryAllowedTypeAndAnXmlReplyLandsInAnXmlCell() throws Exception {
		final var result = run(headerKey(), Node.of(ScopusSearchNodeFactory.class, "query=TITLE(cadmium)"), "text/xml", "<r>1</r>", 200);
		// With no responseType setting, the accept header lists the allowed types joined by comma
		// and space, in this order.
		assertEquals("application/json, application/atom+xml, application/xml", SERVER.takeRequest().getHeaders().get("accept"));
		// A text/xml reply makes column 0 an XML cell that holds the body text.
		assertEquals(XMLCellFactory.TYPE, result.table().getDataTableSpec().getColumnSpec(0).getType());
		assertEquals("<r>1</r>", result.table().getRows().get(0).getCell(0).toString());
		// With responseType set, only that type is sent as accept.
		run(headerKey(), Node.of(ScopusSearchNodeFactory.class, "query=q", "responseType=application/json"), "application/json", "{}", 200);
		assertEquals("application/json", SERVER.takeRequest().getHeaders().get("accept"));
	}

	@Test
	void apiKeyQueryAddsTheKeyAsQueryParameter() throws Exception {
		run(Node.of(ApiKeyQueryNodeFactory.class, "apiKey=k2"), Node.of(AbstractByDoiNodeFactory.class, "doi=10.1/x"), "application/json", "{}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		// The slash in the DOI is percent-encoded as %2F, so the DOI stays a single path segment.
		assertEquals("/content/abstract/doi/10.1%2Fx", request.getUrl().encodedPath());
		// The query-key auth node puts the key into the apiKey query parameter rather than a
		// header.
		assertEquals("k2", request.getUrl().queryParameter("apiKey"));
	}

	@Test
	void bearerAuthAndJsonBody() throws Exception {
		final var result = run(Node.of(BearerAuthNodeFactory.class, "bearer=t3"),
				Node.of(SubmitAuthorFeedbackNodeFactory.class, "body={\"author\":\"A\"}"), "application/json", "{\"ok\":true}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("POST /content/feedback/author", request.getMethod() + " " + request.getUrl().encodedPath());
		// The bearer node sends its token after "Bearer " in the Authorization header.
		assertEquals("Bearer t3", request.getHeaders().get("Authorization"));
		assertTrue(request.getHeaders().get("Content-Type").startsWith("application/json"));
		assertEquals("{\"author\":\"A\"}", request.getBody().utf8());
		assertEquals("{\"ok\":true}", result.table().getRows().get(0).getCell(0).toString());
	}

	/** The "Validate JSON" message, as the host's parameter printout computes it on a click, against body_schema.json. */
	@Test
	void validateJsonChecksTheBodyAgainstTheSchema() {
		assertTrue(printout("body={\"author\":\"A\"}").contains("on click: 🟢 The JSON value is valid."));
		assertTrue(printout("body=[1]").contains("on click: The JSON value does not conform to the schema:"));
	}

	/**
	 * Runs KnimeHost with the arguments dialog, the factory class name and one setting, and
	 * captures what it prints as UTF-8. An exit code of 0 is required, and the printed text is
	 * returned for the message checks.
	 */
	private static String printout(final String body) {
		final var out = new ByteArrayOutputStream();
		assertEquals(0, KnimeHost.run(new String[] {"dialog", SubmitAuthorFeedbackNodeFactory.class.getName(), body},
				new PrintStream(out, true, StandardCharsets.UTF_8), System.err));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The host sets "suppressNavLinks" in the type its persistor saves (boolean); the node sends it as "true". */
	@Test
	void booleanChoiceIsStoredAsBooleanAndSentAsString() throws Exception {
		run(headerKey(), new Node(ScopusSearchNodeFactory.class.getName(), Map.of("query", "q", "suppressNavLinksEnabled", "true",
				"suppressNavLinks", "true")), "application/json", "{}", 200);
		// queryParameter decodes the value, so this checks the text true, not its encoding.
		assertEquals("true", SERVER.takeRequest().getUrl().queryParameter("suppressNavLinks"));
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// Without a doi setting, validation must fail with a message naming the field's label Doi.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(AbstractByDoiNodeFactory.class), true));
		assertEquals("Value for “Doi” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class,
				() -> run(headerKey(), Node.of(AbstractByDoiNodeFactory.class, "doi=d"), "text/plain", "RESOURCE_NOT_FOUND", 404));
		// The message joins the status and the text/plain body. The request is then taken so the
		// next test does not read it.
		assertEquals("Encountered HTTP status 404: RESOURCE_NOT_FOUND", e.getMessage());
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new AbstractByDoiNodeFactory(), java.util.Set.of());
		// Settings holding only doi and no resultFormat key. After loading and saving them,
		// resultFormat must read raw_response.
		final NodeSettings old = new NodeSettings("model");
		old.addString("doi", "d");
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
