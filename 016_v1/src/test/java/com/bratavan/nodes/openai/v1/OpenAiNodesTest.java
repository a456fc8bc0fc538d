/*
 * Tests every operation node found through Plugins, plus specific behaviours, against a local
 * MockWebServer at the /v1 URL set as a system property. Each run chains the API key node, a
 * Timeout node with default settings, and the node under test, and returns only the resulting
 * table. everyNodeRuns takes a node's default settings, fills every empty one, forces the
 * raw-response format, and compares the request with the route kept in the node's second keyword.
 * Other tests cover JSON and multipart bodies, binary replies, array query parameters,
 * required-setting and HTTP failures, and migration of old settings.
 */
package com.bratavan.nodes.openai.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.openai.v1.auth.apikey.ApiKeyNodeFactory;
import com.bratavan.nodes.openai.v1.operation.cancelbatch.CancelBatchNodeFactory;
import com.bratavan.nodes.openai.v1.operation.createchatcompletion.CreateChatCompletionNodeFactory;
import com.bratavan.nodes.openai.v1.operation.createfile.CreateFileNodeFactory;
import com.bratavan.nodes.openai.v1.operation.createimageedit.CreateImageEditNodeFactory;
import com.bratavan.nodes.openai.v1.operation.createspeech.CreateSpeechNodeFactory;
import com.bratavan.nodes.openai.v1.operation.getcertificate.GetCertificateNodeFactory;
import com.bratavan.nodes.openai.v1.operation.listmodels.ListModelsNodeFactory;
import com.bratavan.nodes.openai.v1.timeout.TimeoutNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class OpenAiNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	@TempDir
	static Path dir;

	private static String file;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		System.setProperty("com.bratavan.nodes.openai.v1.server", SERVER.url("/v1").toString());
		// Files.writeString returns the path it wrote, so the path and the file are set up in one
		// step.
		file = Files.writeString(dir.resolve("train.jsonl"), "{\"a\":1}").toString();
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** API Key, then Timeouts, then the node. */
	private static BufferedDataTable run(final Node node, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		// The Timeout node sits between the key and the node, but only the last node's table is
		// returned.
		return KnimeHost.run(List.of(Node.of(ApiKeyNodeFactory.class, "apiKey=sk-1"), Node.of(TimeoutNodeFactory.class), node)).table();
	}

	static Stream<String> operationNodes() {
		// Each entry's first element is a factory class name. Only names containing
		// "openai.v1.operation" are kept, so auth and timeout nodes are not run as operations.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("openai.v1.operation"));
	}

	/** Every operation node, its required settings filled in, sends its own request with the key; a table comes out. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// A new runner's saved settings give the node's defaults and the full set of its keys.
		final NodeSettings defaults = new NodeRunner(KnimeHost.factory(factoryClass), Set.of()).saveSettings();
		final var settings = new HashMap<String, String>();
		for (final String key : defaults.keySet()) {
			final String value = defaults.getString(key, "-");
			// Any key whose default is null or empty is filled in: keys named file, image or data
			// get the temp file's path, and every other key gets "x".
			if (value == null || value.isEmpty()) {
				settings.put(key, Set.of("file", "image", "data").contains(key) ? file : "x");
			}
		}
		// The raw-response format gives every node a table with a status cell.
		settings.put("resultFormat", "raw_response");
		// The optional file flag is switched on when the node has it, so the file is actually
		// sent.
		if (defaults.containsKey("fileEnabled")) {
			settings.put("fileEnabled", "true");
		}
		final var table = run(new Node(factoryClass, settings), 200, "{}");
		final RecordedRequest request = SERVER.takeRequest();
		// The second keyword holds a route such as "POST /batches/{batch_id}/cancel". The rewrite
		// below turns it into "POST /v1/batches/x/cancel", matching the x values filled in above.
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		assertEquals(route.replace(" /", " /v1/").replaceAll("\\{\\w+}", "x"), request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("Bearer sk-1", request.getHeaders().get("Authorization"));
		// If column 0 is named body, the status is in column 1; otherwise it is in column 0.
		final int status = table.getDataTableSpec().getColumnSpec(0).getName().equals("body") ? 1 : 0;
		assertEquals("200", table.getRows().get(0).getCell(status).toString());
	}

	/** The key is saved encrypted; the node loaded from those settings still puts it into its output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(ApiKeyNodeFactory.class, "apiKey=sk-1"), false).saveSettings();
		// The key must not appear as plain text in the printed settings.
		assertFalse(saved.toString().contains("sk-1"));
		final NodeRunner runner = new NodeRunner(new ApiKeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		runner.configure(new PortObjectSpec[runner.getModel().getNrInPorts()]);
		final PortObject[] out = runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext());
		assertTrue(KnimeHost.describe(out[0]).contains("sk-1"));
	}

	/** The JSON body goes out as it is entered; the structured table puts the reply's fields into one row. */
	@Test
	void jsonBodyIsSentAndReplyBecomesStructuredTable() throws Exception {
		final String body = "{\"model\":\"gpt-4o\",\"messages\":[{\"role\":\"user\",\"content\":\"Hi\"}]}";
		final var table = run(Node.of(CreateChatCompletionNodeFactory.class, "body=" + body), 200,
				"{\"id\":\"c1\",\"object\":\"chat.completion\",\"created\":1700000000,\"model\":\"gpt-4o\",\"choices\":[]}");
		final RecordedRequest request = SERVER.takeRequest();
		// The body must arrive byte for byte as entered, with the JSON content type and utf-8
		// charset.
		assertEquals(body, request.getBody().utf8());
		assertEquals("application/json; charset=utf-8", request.getHeaders().get("Content-Type"));
		final var row = table.getRows().get(0);
		// Cells 0, 1, 2, 3 and 6 hold id, choices, created, model and object, so the empty choices
		// array prints as "[]".
		assertEquals("c1 [] 1700000000 gpt-4o chat.completion",
				String.join(" ", row.getCell(0).toString(), row.getCell(1).toString(), row.getCell(2).toString(), row.getCell(3).toString(), row.getCell(6).toString()));
	}

	/** Files are sent as file parts of a multipart body ("Create File", and the image of "Create Image Edit"). */
	@Test
	void filesAreUploadedAsMultipart() throws Exception {
		run(Node.of(CreateFileNodeFactory.class, "file=" + file, "purpose=fine-tune"), 200, "{}");
		final String body = SERVER.takeRequest().getBody().utf8();
		// The file part keeps the file's name and content. purpose follows as a plain part
		// separated by a CRLF blank line.
		assertTrue(body.contains("name=\"file\"; filename=\"train.jsonl\"") && body.contains("{\"a\":1}"), body);
		assertTrue(body.contains("name=\"purpose\"\r\n\r\nfine-tune"), body);
		run(Node.of(CreateImageEditNodeFactory.class, "image=" + file, "prompt=p"), 200, "{}");
		// The image-edit node sends its file under the part name "image".
		assertTrue(SERVER.takeRequest().getBody().utf8().contains("name=\"image\"; filename=\"train.jsonl\""));
	}

	@Test
	void speechReplyBecomesBinaryCell() throws Exception {
		final var table = run(Node.of(CreateSpeechNodeFactory.class, "body={\"input\":\"Hi\"}"), 200, "RIFF");
		// The speech node asks for octet-stream. Its 4-byte reply "RIFF" becomes a binary cell
		// printing "<4 bytes>".
		assertEquals("application/octet-stream", SERVER.takeRequest().getHeaders().get("accept"));
		assertEquals(BinaryObjectDataCell.TYPE + " <4 bytes>", table.getDataTableSpec().getColumnSpec(0).getType() + " " + table.getRows().get(0).getCell(0));
	}

	/** An array setting and its flag, stored by the node's persistor, become repeated query parameters. */
	@Test
	void persistedArraySettingBecomesQueryParameters() throws Exception {
		run(Node.of(GetCertificateNodeFactory.class, "certificateId=c1", "includeEnabled=true", "include=content,content"), 200, "{}");
		// "content,content" splits into two repeated include parameters, and the duplicate is
		// kept.
		assertEquals("include=content&include=content", SERVER.takeRequest().getUrl().encodedQuery());
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// With a true second argument, create fails on the missing Batch Id with the node's own
		// message before any request.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(CancelBatchNodeFactory.class), true));
		assertEquals("Value for “Batch Id” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// These nodes report HTTP errors as KNIMEException, with the status and body in the
		// message.
		final var e = assertThrows(KNIMEException.class, () -> run(Node.of(ListModelsNodeFactory.class), 401, "invalid key"));
		assertEquals("Encountered HTTP status 401: invalid key", e.getMessage());
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new ListModelsNodeFactory(), Set.of());
		// Settings holding no keys at all load as raw_response.
		runner.loadSettings(new NodeSettings("model"));
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}
}
