/*
 * Tests the Klaviyo nodes against a local MockWebServer. Each HTTP test queues one reply with the
 * JSON:API content type and runs the API key node followed by the node under test. It then takes
 * the recorded request to check method, path, query, headers and body, and inspects the output
 * table or config. The server, its URL property and the temporary file path in REQUIRED are
 * prepared once in start() and shared by all tests, so a test that sends a request also takes it
 * to keep later tests in step. Other tests cover encrypted saving of the key, validation messages,
 * migration of settings without a result format, and a classic node model driven through a
 * hand-made factory.
 */
package com.bratavan.nodes.klaviyo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeFactory;
import org.knime.core.webui.node.impl.WebUINodeModel;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.klaviyo.auth.klaviyoapikey.KlaviyoAPIKeyNodeFactory;
import com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogcategories.BulkUpdateCatalogCategoriesNodeFactory;
import com.bratavan.nodes.klaviyo.operation.deletetag.DeleteTagNodeFactory;
import com.bratavan.nodes.klaviyo.operation.getprofile.GetProfileNodeFactory;
import com.bratavan.nodes.klaviyo.operation.getprofiles.GetProfilesNodeFactory;
import com.bratavan.nodes.klaviyo.operation.updatetag.UpdateTagNodeFactory;
import com.bratavan.nodes.klaviyo.operation.uploadimagefromfile.UploadImageFromFileNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class KlaviyoNodesTest {

	/**
	 * Shared by every test; it is started in start() and closed in stop().
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/** A value for every required setting of the operation nodes (the file is made in start()). */
	private static final Map<String, String> REQUIRED = new HashMap<>(
			Map.of("id", "V1", "jobId", "V1", "companyId", "V1", "filter", "V1", "statistics", "V1"));

	/**
	 * One profile resource as JSON with type, id and attributes. Tests wrap it in a data object or
	 * list, and replace its id to get a second entry.
	 */
	private static final String PROFILE = "{\"type\":\"profile\",\"id\":\"P1\",\"attributes\":{\"email\":\"a@b.c\"}}";

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The tests rely on the nodes taking their base URL from this property, so it is set
		// before any node runs.
		System.setProperty("com.bratavan.nodes.klaviyo.server", SERVER.url("/").toString());
		// Writes a few bytes to a temporary .png file for the upload node. deleteOnExit removes
		// the file when the JVM ends, and its path becomes the required file setting.
		final Path image = Files.createTempFile("logo", ".png");
		Files.write(image, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		image.toFile().deleteOnExit();
		REQUIRED.put("file", image.toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues one reply with the JSON:API content type and the given status, then runs the API key
	 * node with key pk_1 followed by the given node. Note the argument order code, body. Callers
	 * take the recorded request afterwards.
	 */
	private static KnimeHost.ChainResult runWithKey(final Node node, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).addHeader("Content-Type", "application/vnd.api+json").body(body).build());
		return KnimeHost.run(List.of(Node.of(KlaviyoAPIKeyNodeFactory.class, "apiKey=pk_1"), node));
	}

	/**
	 * Keeps the factory class names containing klaviyo.operation, so each new operation node is
	 * covered by everyNodeRuns.
	 */
	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("klaviyo.operation"));
	}

	/** Every operation node sends its own method and path with the key and revision, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// Every node gets all REQUIRED settings and a reply holding one profile under data.
		final var result = runWithKey(new Node(factoryClass, REQUIRED), 200, "{\"data\":" + PROFILE + "}");
		final RecordedRequest request = SERVER.takeRequest();
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		final String actual = request.getMethod() + " " + request.getUrl().encodedPath();
		// Each {name} placeholder becomes [^/]+, which matches any single path segment. For
		// example, "DELETE /api/tags/{id}" becomes the pattern "DELETE /api/tags/[^/]+", which
		// matches "DELETE /api/tags/V1".
		assertTrue(actual.matches(route.replaceAll("\\{[^}]+}", "[^/]+")), route + " <> " + actual);
		assertEquals("Klaviyo-API-Key pk_1", request.getHeaders().get("Authorization"));
		// The revision header must carry the fixed value the nodes send with every request.
		assertEquals("2026-07-15", request.getHeaders().get("revision"));
		assertNotNull(result.table());
	}

	@Test
	void jsonApiListBecomesAStructuredTable() throws Exception {
		final var result = runWithKey(Node.of(GetProfilesNodeFactory.class), 200,
				"{\"data\":[" + PROFILE + "," + PROFILE.replace("P1", "P2") + "]}");
		assertEquals("/api/profiles", SERVER.takeRequest().getUrl().encodedPath());
		final var table = result.table();
		// Column 2 is named Id and holds each data entry's id in reply order. Column 1 holds the
		// attributes object as JSON text.
		assertEquals("Id", table.getDataTableSpec().getColumnSpec(2).getName());
		assertEquals(List.of("P1", "P2"), table.getRows().stream().map(r -> r.getCell(2).toString()).toList());
		assertEquals("{\"email\":\"a@b.c\"}", table.getRows().get(0).getCell(1).toString());
	}

	@Test
	void imageUploadIsMultipart() throws Exception {
		// The file setting names the temporary file from start(), and the optional name is
		// enabled. The reply is 201 with an empty object.
		runWithKey(Node.of(UploadImageFromFileNodeFactory.class, "file=" + REQUIRED.get("file"), "nameEnabled=true", "name=Logo"), 201, "{}");
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("POST /api/image-upload", request.getMethod() + " " + request.getUrl().encodedPath());
		// Checked with startsWith because a multipart Content-Type also carries the boundary
		// parameter.
		assertTrue(request.getHeaders().get("Content-Type").startsWith("multipart/form-data"));
		final String body = request.getBody().utf8();
		// The file part is named file and carries the local file's name as filename. The name
		// setting becomes its own part holding Logo.
		assertTrue(body.contains("name=\"file\"; filename=\"" + Path.of(REQUIRED.get("file")).getFileName() + "\""), body);
		assertTrue(body.contains("name=\"name\"") && body.contains("Logo"), body);
	}

	@Test
	void statusOnlyNodeAcceptsNoContent() throws Exception {
		// A 204 with an empty body still yields a table whose first cell is the status code as
		// text.
		final var result = runWithKey(Node.of(DeleteTagNodeFactory.class, "id=T1"), 204, "");
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("DELETE /api/tags/T1", request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("204", result.table().getRows().get(0).getCell(0).toString());
	}

	@Test
	void bodySettingIsSentAsJson() throws Exception {
		runWithKey(Node.of(UpdateTagNodeFactory.class, "id=T1", "body={\"data\":{\"type\":\"tag\"}}"), 200, "{\"data\":{}}");
		final RecordedRequest request = SERVER.takeRequest();
		// Method and raw body are compared together, so the body setting must be sent unchanged as
		// the request body.
		assertEquals("PATCH {\"data\":{\"type\":\"tag\"}}", request.getMethod() + " " + request.getBody().utf8());
		assertTrue(request.getHeaders().get("Content-Type").startsWith("application/json"));
		// A second node with only a body setting, answered with 202. Its request must go out as
		// POST with the body unchanged.
		runWithKey(Node.of(BulkUpdateCatalogCategoriesNodeFactory.class, "body={\"data\":[]}"), 202, "{\"data\":{}}");
		final RecordedRequest bulkRequest = SERVER.takeRequest();
		assertEquals("POST {\"data\":[]}", bulkRequest.getMethod() + " " + bulkRequest.getBody().utf8());
	}

	@Test
	void classicModelSendsTheBodySettingAsJson() throws Exception {
		// Loads the classic model class by name and takes its constructor with input and output
		// port types. setAccessible lets the call work even if that constructor is not public.
		final var constructor = Class.forName("com.bratavan.nodes.klaviyo.operation.additemstocatalogcategory.AddItemsToCatalogCategoryNodeModel")
				.getDeclaredConstructor(PortType[].class, PortType[].class);
		constructor.setAccessible(true);
		// No input ports and one data table output port.
		final NodeModel model = (NodeModel) constructor.newInstance(new PortType[0], new PortType[] {BufferedDataTable.TYPE});
		// An anonymous WebUINodeFactory, given null, that only returns the prepared model, so
		// NodeRunner can load, save and execute it.
		final NodeRunner runner = new NodeRunner(new WebUINodeFactory<WebUINodeModel<?>>(null) {
			@Override
			public WebUINodeModel<?> createNodeModel() {
				return (WebUINodeModel<?>) model;
			}
		}, Set.of());
		// Starting from the model's own saved settings keeps every key it expects; id and body are
		// then set before loading them back.
		final NodeSettings settings = runner.saveSettings();
		settings.addString("id", "C1");
		settings.addString("body", "{\"data\":[]}");
		runner.loadSettings(settings);
		// No API key node runs here, so only method, body and content type are checked. The reply
		// is a 204 with no body.
		SERVER.enqueue(new MockResponse.Builder().code(204).build());
		runner.execute(new PortObject[0], new ExecutionContext());
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("POST {\"data\":[]}", request.getMethod() + " " + request.getBody().utf8());
		assertTrue(request.getHeaders().get("Content-Type").startsWith("application/json"));
	}

	@Test
	void arraySettingIsPersistedAndSentAsRepeatedQueryParameter() throws Exception {
		runWithKey(Node.of(GetProfileNodeFactory.class, "id=P1", "includeEnabled=true", "include=lists,segments"), 200, "{\"data\":" + PROFILE + "}");
		// A comma list in an enabled array setting is sent as one include parameter per value.
		assertEquals("include=lists&include=segments", SERVER.takeRequest().getUrl().encodedQuery());
	}

	@Test
	void configPortViewShowsTheConfig() throws Exception {
		// Views the chain's config output as HTML, then takes the recorded request from the
		// DeleteTag call.
		final String html = KnimeHost.viewHtml(runWithKey(Node.of(DeleteTagNodeFactory.class, "id=T1"), 204, "").config());
		SERVER.takeRequest();
		assertNotNull(html);
		// The key must show as a row of asterisks, not as pk_1, and the HTML must include a
		// border-collapse style.
		assertTrue(html.contains("<td>API Key</td><td>*****************</td>") && html.contains("border-collapse"), html);
	}

	@Test
	void apiKeyIsSavedEncryptedAndLoadsBack() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(KlaviyoAPIKeyNodeFactory.class, "apiKey=k1"), false).saveSettings();
		// The plain key must not appear anywhere in the string form of the saved settings.
		assertFalse(saved.toString().contains("k1"));
		final NodeRunner runner = new NodeRunner(new KlaviyoAPIKeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		// A fresh runner executes with no input ports, so the key in the described config can only
		// come from decrypting the loaded settings.
		final PortObject config = runner.execute(new PortObject[0], new ExecutionContext())[0];
		assertTrue(KnimeHost.describe(config).contains("k1"), KnimeHost.describe(config));
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// Without an id setting, validation must fail with a message naming the field's label Id.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(GetProfileNodeFactory.class), true));
		assertEquals("Value for “Id” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> runWithKey(Node.of(GetProfileNodeFactory.class, "id=P1"), 404, "not found"));
		// The message joins the status and the raw reply body. The request is then taken so the
		// next test does not read it.
		assertEquals("Encountered HTTP status 404: not found", e.getMessage());
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetProfileNodeFactory(), java.util.Set.of());
		// Settings holding only id and no resultFormat key. After loading and saving them,
		// resultFormat must read raw_response.
		final NodeSettings old = new NodeSettings("model");
		old.addString("id", "P1");
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
