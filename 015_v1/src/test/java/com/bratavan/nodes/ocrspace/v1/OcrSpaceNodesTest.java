/*
 * Tests the OCR nodes against a local MockWebServer. The server URL reaches the nodes through a
 * Server node's setting, not a system property, so each chain runs Server, then API key, then the
 * operation. A static temporary directory holds scan.txt with the text "hello", which the
 * local-file node uploads. Each run enqueues one reply, and the tests take the recorded request to
 * check its method, target, header or multipart body.
 */
package com.bratavan.nodes.ocrspace.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.ocrspace.v1.auth.apikey.APIKeyNodeFactory;
import com.bratavan.nodes.ocrspace.v1.operation.ocrforlocalfile.OCRForLocalFileNodeFactory;
import com.bratavan.nodes.ocrspace.v1.operation.ocrforremotefile.OCRForRemoteFileNodeFactory;
import com.bratavan.nodes.ocrspace.v1.server.ServerNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;

class OcrSpaceNodesTest {

	/**
	 * Shared by all tests. Replies and recorded requests are queued in order, so a test that
	 * causes a request takes it afterwards.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// Only "hello" is written, so the multipart checks can look for that exact text.
		Files.writeString(dir.resolve("scan.txt"), "hello");
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Enqueues the reply, then builds the three-node chain for one operation.
	 */
	private static KnimeHost.ChainResult run(final Node operation, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		// url("") ends in "/". The trailing slash is removed, so the expected targets begin with a
		// single /parse.
		return KnimeHost.run(List.of(Node.of(ServerNodeFactory.class, "server=" + SERVER.url("").toString().replaceAll("/$", "")),
				Node.of(APIKeyNodeFactory.class, "apiKey=k1"), operation));
	}

	/** Server, then API key, then each OCR node: its own request carries the key and a table comes out. */
	@ParameterizedTest
	@CsvSource({"OCRForRemoteFileNodeFactory, url=http://example.org/a.png, GET /parse/imageurl?url=http%3A%2F%2Fexample.org%2Fa.png&isOverlayRequired=false",
			"OCRForLocalFileNodeFactory, file=, POST /parse/image"})
	void everyOperationRuns(final String factory, final String setting, final String request) throws Exception {
		// A setting that ends in "=" gets the temp file's path appended, so "file=" becomes
		// "file=<dir>/scan.txt". The remote row keeps its URL unchanged.
		final String value = setting.endsWith("=") ? setting + dir.resolve("scan.txt") : setting;
		final var result = run(new Node(factory, KnimeHost.parse(List.of(value))), 200, "{\"ParsedResults\":[]}");
		final RecordedRequest recorded = SERVER.takeRequest();
		// For the remote node, ":" and "/" in the URL are percent-encoded as %3A and %2F, and
		// isOverlayRequired=false is added.
		assertEquals(request, recorded.getMethod() + " " + recorded.getTarget());
		// This node family sends the key in an "apikey" header.
		assertEquals("k1", recorded.getHeaders().get("apikey"));
		// Cell 0 holds the raw body and cell 1 the status.
		assertEquals("{\"ParsedResults\":[]} | 200", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
	}

	/** The key is saved encrypted; the node loaded from those settings still puts it into its output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(APIKeyNodeFactory.class, "apiKey=k-1"), false).saveSettings();
		assertFalse(saved.toString().contains("k-1"));
		final NodeRunner runner = new NodeRunner(new APIKeyNodeFactory(), Set.of());
		runner.loadSettings(saved);
		runner.configure(new PortObjectSpec[runner.getModel().getNrInPorts()]);
		final PortObject[] out = runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext());
		assertTrue(KnimeHost.describe(out[0]).contains("k-1"));
	}

	@Test
	void localFileIsUploadedAsMultipart() throws Exception {
		// Here the file is given as a file URI, while other tests pass a plain path. The optional
		// language is enabled and set to ger.
		run(Node.of(OCRForLocalFileNodeFactory.class, "file=" + dir.resolve("scan.txt").toUri(), "languageEnabled=true", "language=ger"), 200, "{}");
		final String body = SERVER.takeRequest().getBody().utf8();
		// The file goes out as a part named "file" whose filename is the file's own name, and its
		// content "hello" is in the body.
		assertTrue(body.contains("name=\"file\"; filename=\"scan.txt\"") && body.contains("hello"), body);
		// The CRLF blank line separates the part's headers from its value, so the language part
		// carries exactly "ger".
		assertTrue(body.contains("name=\"language\"\r\n\r\nger"), body);
	}

	@Test
	void fileOfUnknownTypeIsUploaded() throws Exception {
		// A file with an unrecognised extension must still be uploaded under its own name.
		Files.writeString(dir.resolve("scan.unknownext"), "hello");
		run(Node.of(OCRForLocalFileNodeFactory.class, "file=" + dir.resolve("scan.unknownext")), 200, "{}");
		final String body = SERVER.takeRequest().getBody().utf8();
		assertTrue(body.contains("name=\"file\"; filename=\"scan.unknownext\"") && body.contains("hello"), body);
	}

	@Test
	void missingFileFailsConfigure() {
		// Without a file setting, the local-file node fails at configure with the shared
		// missing-configuration message.
		final var e = assertThrows(InvalidSettingsException.class, () -> run(Node.of(OCRForLocalFileNodeFactory.class), 200, "{}"));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(java.io.IOException.class, () -> run(Node.of(OCRForRemoteFileNodeFactory.class, "url=http://x"), 403, "bad key"));
		// Both the 403 status and the body appear in the message. The request is then taken to
		// keep the queue in step.
		assertEquals("Encountered HTTP status 403: bad key", e.getMessage());
		SERVER.takeRequest();
	}

	/** Every dialog shows the settings it is given and saves them unchanged. */
	@ParameterizedTest
	@CsvSource({"ocrspace.v1.server.ServerNodeFactory, server=https://api.ocr.space", "APIKeyNodeFactory, apiKey=k1",
			"OCRForRemoteFileNodeFactory, url=http://x", "OCRForLocalFileNodeFactory, file=/tmp/a.png"})
	void dialogRoundTrip(final String factory, final String setting) throws Exception {
		// Each dialog loads the runner's saved settings and must save an identical text. Unlike
		// the news dialogs, no null-to-empty rewriting is applied here.
		final NodeRunner runner = KnimeHost.create(new Node(factory, KnimeHost.parse(List.of(setting))), false);
		final var dialog = runner.createDialog();
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new org.knime.core.node.port.PortObjectSpec[1]);
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}
}
