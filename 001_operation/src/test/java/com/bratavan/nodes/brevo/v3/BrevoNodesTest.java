/*
 * Tests the Brevo v3 nodes against a local MockWebServer, whose URL is put into a system property
 * before any node runs. The start hook also loads a route table from routes.csv and writes a small
 * CSV file for nodes that take a file. Each test queues one reply, runs a node through KnimeHost
 * and then takes the recorded request from the server, so each reply and request pairs with its
 * own test. Tests that expect an HTTP failure still take their request, so the shared queue stays
 * aligned for the next test. The parameterized tests cover every factory that Plugins lists with
 * ".brevo.v3." in its name.
 */
package com.bratavan.nodes.brevo.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;

import com.bratavan.nodes.brevo.v3.operation.addcredits.AddCreditsNodeFactory;
import com.bratavan.nodes.brevo.v3.operation.createcontact.CreateContactNodeFactory;
import com.bratavan.nodes.brevo.v3.operation.createdomain.CreateDomainNodeFactory;
import com.bratavan.nodes.brevo.v3.operation.getinboundemailattachment.GetInboundEmailAttachmentNodeFactory;
import com.bratavan.nodes.brevo.v3.operation.postcrmfiles.PostCrmFilesNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class BrevoNodesTest {

	/**
	 * One server serves the whole class, so a request left unconsumed by one test would be taken
	 * by the next test's takeRequest.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/** Simple factory name to "METHOD,/path/{param}", as each node's model sends it. */
	private static Map<String, String> routes;

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// Set after start, so the URL carries the port the server actually bound. The "/v3" suffix
		// is why everyNodeRuns expects recorded paths to begin with /v3.
		System.setProperty("com.bratavan.nodes.brevo.v3.server", SERVER.url("/v3").toString());
		try (var in = new BufferedReader(new InputStreamReader(BrevoNodesTest.class.getResourceAsStream("/routes.csv")))) {
			// A limit of 2 splits only at the first comma, so the value keeps "METHOD,/path"
			// whole; a line "X,GET,/a/{id}" gives key X and value "GET,/a/{id}". A duplicate key
			// makes toMap throw.
			routes = in.lines().map(l -> l.split(",", 2)).collect(Collectors.toMap(l -> l[0], l -> l[1]));
		}
		// A header line and one data row; filled points every "file" setting at this file.
		Files.writeString(dir.resolve("deals.csv"), "name\nd1\n");
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	static Stream<String> nodes() {
		// The first element of each entry is used as the factory class name, and the filter keeps
		// only this package's nodes.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains(".brevo.v3."));
	}

	/** The node's default settings with every unset text, list and file filled in, so that it configures. */
	private static Node filled(final String factory) throws Exception {
		// Builds the node with no settings and reads back what it saves, giving the full key set
		// with its defaults.
		final NodeSettings defaults = KnimeHost.create(new Node(factory, Map.of()), true).saveSettings();
		final Map<String, String> settings = new HashMap<>();
		for (final String key : defaults.keySet()) {
			// Each key is read both as a string array and as a string, with defaults, so keys of
			// either kind can be tested by the one condition below.
			final String[] list = defaults.getStringArray(key, (String[]) null);
			final String text = defaults.getString(key, "?");
			if (key.equals("file")) {
				settings.put(key, dir.resolve("deals.csv").toString());
			} else if (key.equals("fileEnabled")) {
				settings.put(key, "true");
			} else if ((list != null && (list.length == 0 || list[0] == null)) || text == null || text.isEmpty()) {
				settings.put(key, "x");
			}
		}
		return new Node(factory, settings);
	}

	private static KnimeHost.ChainResult run(final Node node, final MockResponse.Builder response) throws Exception {
		// The reply must be queued before the run, because the node's request is answered from
		// this queue.
		SERVER.enqueue(response.build());
		return KnimeHost.run(List.of(node));
	}

	private static MockResponse.Builder json(final int code, final String body) {
		return new MockResponse.Builder().code(code).setHeader("Content-Type", "application/json").body(body);
	}

	/** Each node, fed the part's default config, sends its own method and path and maps the reply to a table. */
	@ParameterizedTest
	@MethodSource("nodes")
	void everyNodeRuns(final String factory) throws Exception {
		// The route key is the simple class name: "a.b.FooNodeFactory" gives "FooNodeFactory".
		// Splitting the value gives the method in route[0] and the path template in route[1].
		final String[] route = routes.get(factory.substring(factory.lastIndexOf('.') + 1)).split(",");
		final var result = run(filled(factory), json(200, "{}"));
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals(route[0], request.getMethod());
		final String path = request.getUrl().encodedPath();
		// Each {param} becomes [^/]+, so any single path segment fills it; "/contacts/{id}"
		// becomes the pattern /v3/contacts/[^/]+, which matches /v3/contacts/x.
		assertTrue(path.matches("/v3" + route[1].replaceAll("\\{\\w+}", "[^/]+")), path + " for " + route[1]);
		assertEquals(1, result.table().size());
	}

	/** Every dialog shows the settings it is given and saves them unchanged. */
	@ParameterizedTest
	@MethodSource("nodes")
	void dialogRoundTrip(final String factory) throws Exception {
		final NodeRunner runner = KnimeHost.create(filled(factory), false);
		if (runner.hasDialog()) {
			final var dialog = runner.createDialog();
			// The dialog gets the node's saved settings and one empty input spec. Its saved output
			// is then compared with the node's own by string form.
			NodeRunner.loadDialog(dialog, runner.saveSettings(), new org.knime.core.node.port.PortObjectSpec[1]);
			assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
		}
	}

	@Test
	void jsonBodyIsSent() throws Exception {
		run(Node.of(CreateContactNodeFactory.class, "body={\"email\":\"a@b.c\"}"), json(201, "{\"id\":1}"));
		final RecordedRequest request = SERVER.takeRequest();
		assertEquals("{\"email\":\"a@b.c\"}", request.getBody().utf8());
		assertEquals("application/json; charset=utf-8", request.getHeaders().get("Content-Type"));
	}

	@Test
	void bodyIsSentOnlyWhenEnabled() throws Exception {
		run(Node.of(CreateDomainNodeFactory.class, "body={\"name\":\"d\"}"), json(201, "{}"));
		// Without bodyEnabled=true the body setting is not sent, so the recorded body is empty.
		assertEquals("", SERVER.takeRequest().getBody().utf8());
		run(Node.of(CreateDomainNodeFactory.class, "body={\"name\":\"d\"}", "bodyEnabled=true"), json(201, "{}"));
		assertEquals("{\"name\":\"d\"}", SERVER.takeRequest().getBody().utf8());
	}

	@Test
	void bodyNotMatchingTheSchemaFailsConfigure() {
		// The body "[]" is rejected when the node is configured. No reply is queued and no request
		// is taken, because the run fails before anything is sent.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(List.of(Node.of(AddCreditsNodeFactory.class, "body=[]"))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void fileIsUploadedAsMultipart() throws Exception {
		Files.writeString(dir.resolve("note.unknownext"), "hello");
		// The upload must keep the file name even with an extension no content type is known for;
		// dealId is sent only because dealIdEnabled is true.
		run(Node.of(PostCrmFilesNodeFactory.class, "file=" + dir.resolve("note.unknownext"), "dealIdEnabled=true", "dealId=d7"), json(200, "{}"));
		final String body = SERVER.takeRequest().getBody().utf8();
		assertTrue(body.contains("name=\"file\"; filename=\"note.unknownext\"") && body.contains("hello"), body);
		// The "\r\n" directly after the field name shows a plain form field, with no filename
		// part.
		assertTrue(body.contains("name=\"dealId\"\r\n") && body.contains("d7"), body);
	}

	@Test
	void missingFileFailsConfigure() {
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(List.of(Node.of(PostCrmFilesNodeFactory.class))));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void attachmentHeadersBecomeColumns() throws Exception {
		final var row = run(Node.of(GetInboundEmailAttachmentNodeFactory.class, "downloadToken=t1"), new MockResponse.Builder()
				.setHeader("Content-Type", "text/plain").setHeader("Content-Disposition", "attachment; filename=a.txt").body("abc"))
				.table().getRows().get(0);
		// The downloadToken fills the last path segment.
		assertEquals("/v3/inbound/attachments/t1", SERVER.takeRequest().getUrl().encodedPath());
		// Cells 1 to 4 hold the status, the content type, the disposition and the body length; the
		// body "abc" gives 3.
		assertEquals("200 | text/plain | attachment; filename=a.txt | 3",
				row.getCell(1) + " | " + row.getCell(2) + " | " + row.getCell(3) + " | " + row.getCell(4));
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(java.io.IOException.class, () -> run(Node.of(CreateContactNodeFactory.class), json(401, "{\"code\":\"unauthorized\"}")));
		assertEquals("Encountered HTTP status 401: {\"code\":\"unauthorized\"}", e.getMessage());
		// Removes the failed run's request from the queue, so later tests pair with their own
		// requests.
		SERVER.takeRequest();
	}
}
