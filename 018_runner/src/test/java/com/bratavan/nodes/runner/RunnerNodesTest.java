/*
 * Tests the runner nodes against a local MockWebServer whose URL, without its trailing slash, is
 * set as a system property. Most chains start with the access-token node carrying k1. Operation
 * nodes come from Plugins; for the two nodes that are not DefaultNodeFactory, routes come from a
 * fixed map. Further tests cover the JWT node, encrypted secrets, JSON and multipart bodies,
 * binary downloads, a self-signed HTTPS server, required-setting and HTTP failures, migration, the
 * masked config view, and round trips of the two classic dialogs.
 */
package com.bratavan.nodes.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.runner.auth.accesstoken.AccessTokenNodeFactory;
import com.bratavan.nodes.runner.auth.jwt.JwtNodeFactory;
import com.bratavan.nodes.runner.ignoresslerrors.IgnoreSslErrorsNodeFactory;
import com.bratavan.nodes.runner.operation.cleanupexecutors.CleanupExecutorsNodeFactory;
import com.bratavan.nodes.runner.operation.cleanupruns.CleanupRunsNodeFactory;
import com.bratavan.nodes.runner.operation.createproject.CreateProjectNodeFactory;
import com.bratavan.nodes.runner.operation.downloadfile.DownloadFileNodeFactory;
import com.bratavan.nodes.runner.operation.getme.GetMeNodeFactory;
import com.bratavan.nodes.runner.operation.getproject.GetProjectNodeFactory;
import com.bratavan.nodes.runner.operation.listprojects.ListProjectsNodeFactory;
import com.bratavan.nodes.runner.operation.uploadfile.UploadFileNodeFactory;
import com.bratavan.nodes.runner.server.ServerNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class RunnerNodesTest {

	/**
	 * Shared by all tests except the HTTPS one. Replies and requests queue in order, so each test
	 * that causes a request takes it.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/**
	 * These two factories give no route through keywords, so their expected method and path are
	 * listed here. The same keys drive dialogRoundTrip.
	 */
	private static final Map<String, String> CLASSIC_ROUTES = Map.of(CleanupRunsNodeFactory.class.getName(), "POST /run/cleanup",
			CleanupExecutorsNodeFactory.class.getName(), "POST /executor/cleanup");

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// url("") ends in "/". Removing it keeps expected paths such as /run/cleanup to a single
		// leading slash.
		System.setProperty("com.bratavan.nodes.runner.server", SERVER.url("").toString().replaceAll("/$", ""));
		Files.writeString(dir.resolve("report.txt"), "hello");
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Enqueues one reply, then runs the access-token node before the given node.
	 */
	private static KnimeHost.ChainResult runWithToken(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(AccessTokenNodeFactory.class, "apiKey=k1"), node));
	}

	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("runner.operation"));
	}

	/** Every operation node sends its own method and path with the access token, and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		final String file = dir.resolve("report.txt").toString();
		// One map covers every node: id and tokenId are 7, project is p1, and file and files point
		// at report.txt.
		final var result = runWithToken(new Node(factoryClass, Map.of("id", "7", "tokenId", "7", "project", "p1", "file", file, "files", file)),
				"{\"_id\":\"7\"}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		// For a DefaultNodeFactory the route is its second keyword; any other factory's route is
		// looked up in CLASSIC_ROUTES.
		final String route = KnimeHost.factory(factoryClass) instanceof DefaultNodeFactory d ? d.getNode().getKeywords().get(1)
				: CLASSIC_ROUTES.get(factoryClass);
		// Both {id} and {tokenId} become 7, e.g. a route with /{id} in it must arrive as /7.
		assertEquals(route.replace("{id}", "7").replace("{tokenId}", "7"), request.getMethod() + " " + request.getUrl().encodedPath());
		// The access token goes out with an "ApiKey " prefix.
		assertEquals("ApiKey k1", request.getHeaders().get("Authorization"));
		assertNotNull(result.table());
	}

	@Test
	void jwtNodeSendsBearerToken() throws Exception {
		// No code is set, so MockWebServer answers with its default status 200.
		SERVER.enqueue(new MockResponse.Builder().body("{}").build());
		KnimeHost.run(List.of(Node.of(JwtNodeFactory.class, "bearer=t1"), Node.of(GetMeNodeFactory.class)));
		// The JWT node sends its token with a "Bearer " prefix.
		assertEquals("Bearer t1", SERVER.takeRequest().getHeaders().get("Authorization"));
	}

	/** The key or token is saved encrypted; the node loaded from those settings still puts it into its output config. */
	@ParameterizedTest
	@CsvSource({"AccessTokenNodeFactory, apiKey", "JwtNodeFactory, bearer"})
	void secretIsSavedEncrypted(final String factory, final String key) throws Exception {
		// The CSV row names the setting key that holds the secret for each factory.
		final NodeSettings saved = KnimeHost.create(new Node(factory, Map.of(key, "k-1")), false).saveSettings();
		assertFalse(saved.toString().contains("k-1"));
		final NodeRunner runner = new NodeRunner(KnimeHost.factory(factory), Set.of());
		runner.loadSettings(saved);
		runner.configure(new PortObjectSpec[runner.getModel().getNrInPorts()]);
		final PortObject[] out = runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext());
		assertTrue(KnimeHost.describe(out[0]).contains("k-1"));
	}

	@Test
	void jsonBodyIsSentAsWritten() throws Exception {
		final String body = "{\"_id\":\"p1\",\"description\":\"D\"}";
		// 201 counts as success, and the reply echoes the body.
		final var result = runWithToken(Node.of(CreateProjectNodeFactory.class, "body=" + body), body, 201);
		assertEquals(body, SERVER.takeRequest().getBody().utf8());
		// The reply's _id lands in cell 0 and description in cell 2.
		assertEquals("p1 | D", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(2));
	}

	@Test
	void fileIsUploadedAsMultipart() throws Exception {
		runWithToken(Node.of(UploadFileNodeFactory.class, "file=" + dir.resolve("report.txt"), "project=p1"), "{}", 200);
		final String body = SERVER.takeRequest().getBody().utf8();
		assertTrue(body.contains("name=\"file\"; filename=\"report.txt\"") && body.contains("hello"), body);
		// project goes as its own form part next to the file part.
		assertTrue(body.contains("name=\"project\"\r\n") && body.contains("p1"), body);
	}

	@Test
	void downloadGivesBinaryCell() throws Exception {
		// The octet-stream content type on the reply leads to a binary column.
		SERVER.enqueue(new MockResponse.Builder().addHeader("Content-Type", "application/octet-stream").body("BYTES").build());
		final var result = KnimeHost.run(List.of(Node.of(AccessTokenNodeFactory.class, "apiKey=k1"), Node.of(DownloadFileNodeFactory.class, "id=f1")));
		// getRequestLine includes the protocol, which is stripped before comparing.
		assertEquals("GET /file/f1/download", SERVER.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
		assertEquals("Binary object", result.table().getDataTableSpec().getColumnSpec(0).getType().toString());
	}

	/** Against a server with a self-signed certificate for another host only the chain with Ignore SSL Errors succeeds. */
	@Test
	void ignoreSslErrorsAcceptsSelfSignedCertificate() throws Exception {
		// The certificate is issued only for example.org and signed by nothing the client knows,
		// so a default connection to the local server cannot validate it.
		final HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("example.org").build();
		try (MockWebServer https = new MockWebServer()) {
			// useHttps must be called before start, so the server speaks TLS from its first
			// connection.
			https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory());
			// Only one reply is queued. The first chain fails before sending a request, so the
			// reply remains for the second chain.
			https.enqueue(new MockResponse.Builder().body("[]").build());
			https.start();
			final Node server = Node.of(ServerNodeFactory.class, "url=" + https.url("").toString().replaceAll("/$", ""));
			final Node list = Node.of(ListProjectsNodeFactory.class, "resultFormat=raw_response");
			// Without Ignore SSL Errors, the chain fails with a KNIMEException.
			assertThrows(KNIMEException.class, () -> KnimeHost.run(List.of(server, list)));
			// The same server and list nodes, with Ignore SSL Errors between them, must succeed
			// and give the raw body and status.
			final var result = KnimeHost.run(List.of(server, Node.of(IgnoreSslErrorsNodeFactory.class), list));
			assertEquals("[] | 200", result.table().getRows().get(0).getCell(0) + " | " + result.table().getRows().get(0).getCell(1));
		}
	}

	@Test
	void missingRequiredSettingFailsWithTheNodesMessage() {
		// The missing ID fails create with the node's own message, before any request.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(GetProjectNodeFactory.class), true));
		assertEquals("Value for “ID” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(KNIMEException.class, () -> runWithToken(Node.of(GetProjectNodeFactory.class, "id=7"), "no such project", 404));
		// Status and body form the message. The request is taken afterwards so the queue stays in
		// step.
		assertEquals("Encountered HTTP status 404: no such project", e.getMessage());
		SERVER.takeRequest();
	}

	/** Old settings without a result format load the raw response; the token is saved, encrypted, under "apiKey". */
	@Test
	void persistorsAndMigration() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetProjectNodeFactory(), java.util.Set.of());
		final NodeSettings old = new NodeSettings("model");
		// Old settings hold only the id, as a string, and no resultFormat.
		old.addString("id", "7");
		runner.loadSettings(old);
		assertTrue(runner.saveSettings().toString().contains("resultFormat=raw_response"));
		// getPassword decrypts the value stored under "apiKey" using the given string and returns
		// k1.
		assertEquals("k1", KnimeHost.create(Node.of(AccessTokenNodeFactory.class, "apiKey=k1"), false).saveSettings().getPassword("apiKey", "bratavan"));
	}

	@Test
	void configViewShowsUrlAndMaskedToken() throws Exception {
		final String html = KnimeHost.viewHtml(KnimeHost.run(List.of(Node.of(AccessTokenNodeFactory.class, "apiKey=k1"))).config());
		// The mask is 17 asterisks for a 2-character key, and the key itself must not appear
		// anywhere in the HTML.
		assertTrue(html.contains("<td>API Key</td><td>*****************</td>") && !html.contains("k1"), html);
	}

	/** Both classic dialogs show the settings they are given and save them unchanged. */
	@ParameterizedTest
	@MethodSource("classicNodes")
	void dialogRoundTrip(final String factoryClass) throws Exception {
		// Both classic nodes are created with resultFormat=raw_response, and their dialogs must
		// save exactly what they loaded.
		final NodeRunner runner = KnimeHost.create(new Node(factoryClass, Map.of("resultFormat", "raw_response")), false);
		final var dialog = runner.createDialog();
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new org.knime.core.node.port.PortObjectSpec[1]);
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}

	static Stream<String> classicNodes() {
		// Streams the two classic factory names from CLASSIC_ROUTES for dialogRoundTrip.
		return CLASSIC_ROUTES.keySet().stream();
	}
}
