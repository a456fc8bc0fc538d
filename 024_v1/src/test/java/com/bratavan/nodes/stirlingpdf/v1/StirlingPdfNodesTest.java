/*
 * Runs every operation node of a PDF service plugin against a local MockWebServer, behind a chain
 * of server, API key and timeout nodes. It checks the method and path, the key header, multipart
 * bodies, error messages, settings migration and dialogs. The BeforeAll method writes two small
 * files into a shared temporary directory and builds one settings map that the node-running tests
 * reuse. Factories come in two kinds: DefaultNodeFactory nodes carry their route as a keyword,
 * while the classic ones are looked up by name in CLASSIC.
 */
package com.bratavan.nodes.stirlingpdf.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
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

import com.bratavan.nodes.stirlingpdf.v1.operation.getpagecount.GetPageCountNodeFactory;
import com.bratavan.nodes.stirlingpdf.v1.operation.mergepdfs.MergePdfsNodeFactory;
import com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr.ProcessPdfWithOCRNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class StirlingPdfNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	/** The classic nodes' routes (their factories name none). */
	private static final String CLASSIC = """
			AutoRedactPdf POST /security/auto-redact, CreateDatabaseBackup GET /database/createDatabaseBackup,
			GetAnnotationInfo POST /analysis/annotation-info, GetBasicInfo POST /analysis/basic-info,
			GetDocumentProperties POST /analysis/document-properties, GetFontInfo POST /analysis/font-info,
			GetFormFields POST /analysis/form-fields, GetPageCount POST /analysis/page-count,
			GetPageDimensions POST /analysis/page-dimensions, GetPageLoads GET /info/load, GetSecurityInfo POST /analysis/security-info,
			GetStatus GET /info/status, GetTotalRequests GET /info/requests, GetUniquePageLoads GET /info/load/unique,
			GetUniqueTotalRequests GET /info/requests/unique, GetUptime GET /info/uptime, ImportDatabase POST /database/import-database,
			RedactPDF POST /security/redact, SendEmailWithAttachment POST /general/send-email""";

	/**
	 * Static so that the BeforeAll method can write into it before any test runs.
	 */
	@TempDir
	static Path dir;

	/**
	 * Filled once in start. everyNodeRuns, the error test and the dialog test all share it.
	 */
	private static Map<String, String> settings;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		System.setProperty("com.bratavan.nodes.stirlingpdf.v1.server", SERVER.url("/").toString());
		// Each file holds %PDF- plus its own letter, so a multipart body shows which file it
		// carries.
		Files.writeString(dir.resolve("a.pdf"), "%PDF-a");
		Files.writeString(dir.resolve("b.pdf"), "%PDF-b");
		final String a = dir.resolve("a.pdf").toString(), b = dir.resolve("b.pdf").toString();
		// Keys that name files get a.pdf or b.pdf. redactions holds two comma-separated values.
		settings = Map.of("fileInput", a, "file", a, "attachments", b, "overlayFiles", b, "imageFile", b, "json", "{}",
				"urlInput", "http://example.org", "listOfText", "x", "to", "a@b.c", "redactions", "r1,r2");
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** Server (its URL set to the mock), API key and timeouts, then the given node. */
	private static KnimeHost.ChainResult run(final Node node, final int code, final String body) throws Exception {
		// The single reply is queued before the chain runs. The server node's serverURL is the
		// mock base without its trailing slash.
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(new Node("ServerNodeFactory", Map.of("serverURL", SERVER.url("").toString().replaceAll("/$", ""))),
				new Node("ApiKeyNodeFactory", Map.of("apiKey", "k1")), new Node("TimeoutNodeFactory", Map.of()), node));
	}

	static Stream<String> operationNodes() {
		// Only class names inside the operation package are kept, so the server, key and timeout
		// nodes drop out.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("stirlingpdf.v1.operation"));
	}

	/** Every operation node sends its own method and path with the key, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// any body but XML's: JSON for the JSON nodes, bytes or text for the others
		final var result = run(new Node(factoryClass, settings), 200, factoryClass.contains("toxml") ? "<r/>" : "{}");
		final RecordedRequest request = SERVER.takeRequest();
		// Drops the package and the NodeFactory suffix, so a class ending in
		// .GetPageCountNodeFactory gives GetPageCount.
		final String name = factoryClass.substring(factoryClass.lastIndexOf('.') + 1).replace("NodeFactory", "");
		// DefaultNodeFactory nodes hold their full route as the second keyword. A classic entry
		// such as "GetPageCount POST /analysis/page-count" becomes "POST
		// /api/v1/analysis/page-count".
		final String route = KnimeHost.factory(factoryClass) instanceof DefaultNodeFactory d ? d.getNode().getKeywords().get(1)
				: Stream.of(CLASSIC.split(",\\s*")).filter(r -> r.startsWith(name + " ")).findFirst().orElseThrow()
						.substring(name.length() + 1).replace(" /", " /api/v1/");
		assertEquals(route, request.getMethod() + " " + request.getUrl().encodedPath());
		assertEquals("k1", request.getHeaders().get("X-API-KEY"));
		// Cell 1 of the first row holds the status code as text.
		assertEquals("200", result.table().getRows().get(0).getCell(1).toString());
	}

	/** The API key is saved encrypted; loaded from the saved settings, it still reaches the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		// The saved text must not contain the plain key.
		final NodeSettings saved = KnimeHost.create(new Node("ApiKeyNodeFactory", Map.of("apiKey", "key-1")), false).saveSettings();
		assertFalse(saved.toString().contains("key-1"), saved.toString());
		final NodeRunner runner = new NodeRunner(KnimeHost.factory("ApiKeyNodeFactory"), Set.of());
		runner.loadSettings(saved);
		final int ports = runner.getModel().getNrInPorts();
		// configure is called before execute, with the null specs and inputs sized to the input
		// port count.
		runner.configure(new PortObjectSpec[ports]);
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[ports], new ExecutionContext())[0]).contains("key-1"));
	}

	@Test
	void filesAreUploadedAsMultipart() throws Exception {
		// Two files in one comma-separated setting, the second given as a file URI, so both forms
		// must resolve.
		run(Node.of(MergePdfsNodeFactory.class, "fileInput=" + dir.resolve("a.pdf") + "," + dir.resolve("b.pdf").toUri()), 200, "%PDF");
		final String merge = SERVER.takeRequest().getBody().utf8();
		// Each file becomes its own fileInput part with its file name and content.
		assertTrue(merge.contains("name=\"fileInput\"; filename=\"a.pdf\"") && merge.contains("%PDF-a"), merge);
		assertTrue(merge.contains("name=\"fileInput\"; filename=\"b.pdf\"") && merge.contains("%PDF-b"), merge);
		// sortType was never set, yet it is sent as orderProvided.
		assertTrue(merge.contains("name=\"sortType\"\r\n\r\norderProvided"), merge);
		// A single-file node sends one part under the same name.
		run(Node.of(GetPageCountNodeFactory.class, "fileInput=" + dir.resolve("b.pdf")), 200, "{}");
		final String count = SERVER.takeRequest().getBody().utf8();
		assertTrue(count.contains("name=\"fileInput\"; filename=\"b.pdf\"") && count.contains("%PDF-b"), count);
	}

	@Test
	void ocrSendsItsDefaultLanguageAsACode() throws Exception {
		run(Node.of(ProcessPdfWithOCRNodeFactory.class, "fileInput=" + dir.resolve("a.pdf")), 200, "%PDF");
		final String body = SERVER.takeRequest().getBody().utf8();
		// The default language is sent as the code eng, with CRLF ending the part value.
		assertTrue(body.contains("name=\"languages\"\r\n\r\neng\r\n"), body);
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// An empty fileInput gives the field's own message, with its label in curly quotes. A node
		// with no settings at all gives the generic one.
		final var e = assertThrows(InvalidSettingsException.class, () -> run(Node.of(MergePdfsNodeFactory.class, "fileInput="), 200, "{}"));
		assertEquals("Value for “File Input” is required.", e.getMessage());
		final var c = assertThrows(InvalidSettingsException.class, () -> run(Node.of(GetPageCountNodeFactory.class), 200, "{}"));
		assertEquals("Missing configuration – please configure the node.", c.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// Merge reports a 500 as a KNIMEException, and GetPageCount reports a 413 as an
		// IOException. Both messages join the status and the body.
		final var e = assertThrows(KNIMEException.class, () -> run(new Node(MergePdfsNodeFactory.class.getName(), settings), 500, "broken"));
		assertEquals("Encountered HTTP status 500: broken", e.getMessage());
		final var c = assertThrows(IOException.class, () -> run(new Node(GetPageCountNodeFactory.class.getName(), settings), 413, "too big"));
		assertEquals("Encountered HTTP status 413: too big", c.getMessage());
		// Both failing requests were sent, so both are taken.
		SERVER.takeRequest();
		SERVER.takeRequest();
	}

	/** Old settings without a result format get "raw_response"; string choices of booleans are saved as booleans. */
	@Test
	void persistorsAndResultFormatMigration() throws Exception {
		final NodeRunner runner = new NodeRunner(new MergePdfsNodeFactory(), java.util.Set.of());
		final NodeSettings old = new NodeSettings("model");
		// Old-style settings: a file list and a boolean removeCertSign, with no resultFormat key.
		old.addStringArray("fileInput", "a.pdf", "b.pdf");
		old.addBoolean("removeCertSign", true);
		runner.loadSettings(old);
		final String saved = runner.saveSettings().toString();
		// After loading, resultFormat=raw_response has been added and the file list is kept.
		assertTrue(saved.contains("resultFormat=raw_response") && saved.contains("fileInput=[a.pdf, b.pdf]"), saved);
		// removeCertSign must still read back as a boolean after the save.
		assertEquals(Boolean.TRUE, runner.saveSettings().getBoolean("removeCertSign"));
	}

	/** Every classic dialog shows the settings it is given and saves them unchanged. */
	@Test
	void dialogRoundTrip() throws Exception {
		final List<String> dialogs = new ArrayList<>();
		for (final String factory : operationNodes().toList()) {
			final NodeRunner runner = KnimeHost.create(new Node(factory, settings), false);
			// Only classic nodes that have a dialog are checked, and DefaultNodeFactory nodes are
			// skipped.
			if (!(KnimeHost.factory(factory) instanceof DefaultNodeFactory) && runner.hasDialog()) {
				final var dialog = runner.createDialog();
				// A single null spec is passed for every node.
				NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[1]);
				// a text field shows a null string as ""
				assertEquals(runner.saveSettings().toString().replace("=null", "="), NodeRunner.saveDialog(dialog).toString(), factory);
				dialogs.add(factory);
			}
		}
		// Exactly 16 classic dialogs must have been checked, so a node that drops out of the
		// filter makes the test fail.
		assertEquals(16, dialogs.size());
	}
}
