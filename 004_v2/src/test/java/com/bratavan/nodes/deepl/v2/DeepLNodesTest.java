/*
 * Tests the DeepL v2 nodes against a MockWebServer at the root path. Most tests go through
 * runWithKey, which queues one JSON reply and then runs the AuthHeader node with key k1 before the
 * node under test. everyNodeRuns reads each node's expected method and path from its second
 * keyword and fills the placeholders with the IDs its settings give. Other tests cover key
 * encryption, the Server and Timeout nodes in a chain, multipart and JSON bodies, error messages,
 * loading settings with no resultFormat, the config port view and one ArrayInput behaviour.
 */
package com.bratavan.nodes.deepl.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.AbstractButton;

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
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.deepl.v2.auth.authheader.AuthHeaderNodeFactory;
import com.bratavan.nodes.deepl.v2.operation.createstylerulelist.CreateStyleRuleListNodeFactory;
import com.bratavan.nodes.deepl.v2.operation.translatedocument.TranslateDocumentNodeFactory;
import com.bratavan.nodes.deepl.v2.operation.translatetext.TranslateTextNodeFactory;
import com.bratavan.nodes.deepl.v2.server.ServerNodeFactory;
import com.bratavan.nodes.deepl.v2.timeout.TimeoutNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class DeepLNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// A root URL, so the recorded path is exactly the route's path. One test sends its request
		// under /other on the same server by adding a Server node.
		System.setProperty("com.bratavan.nodes.deepl.v2.server", SERVER.url("/").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	private static KnimeHost.ChainResult runWithKey(final Node node, final String body, final int code) throws Exception {
		// The reply is queued before the run so the node's single request gets it.
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).addHeader("Content-Type", "application/json").build());
		return KnimeHost.run(List.of(Node.of(AuthHeaderNodeFactory.class, "apiKey=k1"), node));
	}

	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("deepl.v2.operation"));
	}

	/** Every operation node, after Auth Header, sends its own method and path with the key and maps the reply. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// Every operation gets the same settings map, which holds a file, the IDs for each path
		// placeholder and the other values operations ask for.
		final Path file = Files.writeString(dir.resolve("doc.txt"), "Hallo");
		final Map<String, String> settings = new HashMap<>(Map.of("glossaryId", "G1", "styleId", "S1", "instructionId", "I1",
				"documentId", "D1", "documentKey", "K1", "file", file.toString(), "name", "N", "entries", "a\tb", "token", "T"));
		// Added separately, because Map.of accepts at most ten pairs and the map above already has
		// ten.
		settings.put("text", "Hello");
		final var result = runWithKey(new Node(factoryClass, settings), "{}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		// Keyword 1 holds the route as "METHOD path". After its placeholders are replaced with G1,
		// S1, I1 and D1, it must equal the recorded request line.
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		assertEquals(route.replace("{glossary_id}", "G1").replace("{style_id}", "S1").replace("{instruction_id}", "I1")
				.replace("{document_id}", "D1"), request.getMethod() + " " + request.getUrl().encodedPath());
		// The key is sent as "DeepL-Auth-Key " followed by the key.
		assertEquals("DeepL-Auth-Key k1", request.getHeaders().get("Authorization"));
		// The "{}" reply means something different to each operation, so only the presence of a
		// table is checked.
		assertTrue(result.table() != null);
	}

	/** The API key is saved encrypted, and the saved settings still put it into the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(AuthHeaderNodeFactory.class, "apiKey=my-key"), false).saveSettings();
		assertFalse(saved.toString().contains("my-key"));
		final NodeRunner runner = new NodeRunner(new AuthHeaderNodeFactory(), Set.of());
		runner.loadSettings(saved);
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext())[0]).contains("my-key"));
	}

	@Test
	void serverAuthAndTranslateTextSendRepeatedFormFieldsAndMapTranslations() throws Exception {
		SERVER.enqueue(new MockResponse.Builder().body("{\"translations\":[{\"detected_source_language\":\"EN\",\"text\":\"Hallo\"},"
				+ "{\"detected_source_language\":\"EN\",\"text\":\"Welt\"}]}").build());
		// The Server node points the chain at /other on the same server, and the Timeout node runs
		// with its defaults between auth and the operation.
		final var result = KnimeHost.run(List.of(Node.of(ServerNodeFactory.class, "server=" + SERVER.url("/other").toString()),
				Node.of(AuthHeaderNodeFactory.class, "apiKey=k1"), Node.of(TimeoutNodeFactory.class),
				Node.of(TranslateTextNodeFactory.class, "text=Hello,World", "targetLang=DE")));
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("/other/v2/translate", request.getUrl().encodedPath());
		// The list "Hello,World" becomes one text field per entry, form-encoded in order, and
		// target_lang comes after them.
		assertEquals("text=Hello&text=World&target_lang=DE", request.getBody().utf8());
		assertEquals(2, result.table().size());
		// Two translations give two rows; cell 1 of row 1 holds the second text.
		assertEquals("Welt", result.table().getRows().get(1).getCell(1).toString());
	}

	@Test
	void translateDocumentUploadsTheFileAsMultipart() throws Exception {
		final Path file = Files.writeString(dir.resolve("brief.txt"), "Hallo Welt");
		runWithKey(Node.of(TranslateDocumentNodeFactory.class, "file=" + file, "targetLang=DE"), "{\"document_id\":\"D1\",\"document_key\":\"K1\"}", 200);
		final String body = SERVER.takeRequest().getBody().utf8();
		// The body must be multipart, holding the file part with its name and content plus a
		// target_lang field.
		assertTrue(body.contains("name=\"file\"; filename=\"brief.txt\"") && body.contains("Hallo Welt") && body.contains("name=\"target_lang\""), body);
	}

	@Test
	void createStyleRuleListSendsTheJsonBody() throws Exception {
		runWithKey(Node.of(CreateStyleRuleListNodeFactory.class, "body={\"name\":\"House\",\"language\":\"en\"}"), "{}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("{\"name\":\"House\",\"language\":\"en\"}", request.getBody().utf8());
		assertEquals("application/json; charset=utf-8", request.getHeaders().get("Content-Type"));
	}

	@Test
	void missingTargetLanguageFailsWithTheNodesMessage() {
		final var e = assertThrows(InvalidSettingsException.class,
				() -> KnimeHost.create(Node.of(TranslateDocumentNodeFactory.class, "file=x.txt", "targetLang="), true));
		assertEquals("Value for “Target Language” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> runWithKey(Node.of(TranslateTextNodeFactory.class, "text=Hi", "targetLang=DE"),
				"{\"message\":\"Wrong endpoint\"}", 403));
		assertEquals("Encountered HTTP status 403: {\"message\":\"Wrong endpoint\"}", e.getMessage());
		// Removes the failed request from the shared queue.
		SERVER.takeRequest();
	}

	@Test
	void settingsWithoutResultFormatMigrateToRawResponse() throws Exception {
		final NodeRunner runner = new NodeRunner(new TranslateTextNodeFactory(), java.util.Set.of());
		final NodeSettings old = new NodeSettings("model");
		old.addStringArray("text", "Hi");
		runner.loadSettings(old);
		// Settings with no resultFormat key load and then save back with resultFormat
		// raw_response.
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
	}

	@Test
	void configPortViewIsRegisteredOnStart() throws Exception {
		final String html = KnimeHost.viewHtml(KnimeHost.run(List.of(Node.of(AuthHeaderNodeFactory.class, "apiKey=k1"))).config());
		// The config port's HTML view shows the key only as asterisks.
		assertTrue(html.contains("<tr><td>API Key</td><td>*****************</td></tr>"), html);
	}

	/** The only row of a fresh array input cannot be removed, so its "+" button stays. */
	@Test
	void freshArrayInputKeepsItsOnlyRow() {
		final ArrayInput input = new ArrayInput();
		((AbstractButton) ((Container) input.getComponent(0)).getComponent(1)).doClick();
		assertEquals(1, input.getComponentCount());
	}
}
