/*
 * Tests the Jira nodes against a local MockWebServer whose base URL is published through a system
 * property before any test runs. Each HTTP test queues one canned reply and runs a Basic Auth node
 * followed by the node under test through KnimeHost. It then takes the single recorded request to
 * check method, path, query and headers, and reads the output table. The queued replies and
 * recorded requests are shared by all tests, so a test that sends a request also takes it, or the
 * next test would read a stale one. The remaining tests load and save NodeSettings directly to
 * check encryption, validation messages and migration of older settings.
 */
package com.bratavan.nodes.jira.v3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import org.knime.core.data.DataRow;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultNodeFactory;

import com.bratavan.nodes.jira.v3.auth.basicauth.BasicAuthNodeFactory;
import com.bratavan.nodes.jira.v3.operation.getissue.GetIssueNodeFactory;
import com.bratavan.nodes.jira.v3.operation.searchforissuesusingjql.SearchForIssuesUsingJqlNodeFactory;
import com.bratavan.nodes.jira.v3.port.ConfigPortObject;
import com.bratavan.nodes.jira.v3.port.ConfigPortObjectSpec;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class JiraNodesTest {

	/**
	 * Shared by every test in the class; it is started once in start() and closed in stop().
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/**
	 * One issue as JSON with key, id and a few fields. Tests send it alone as a reply, wrap it in
	 * an issues array, or replace its key to get a second, distinct issue.
	 */
	private static final String ISSUE = "{\"key\":\"P-1\",\"id\":\"10001\",\"fields\":{\"summary\":\"Crash\",\"status\":{\"name\":\"Open\"},\"labels\":[\"a\"]}}";

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The tests rely on the nodes taking their base URL from this property, so it is set once,
		// before any node runs.
		System.setProperty("com.bratavan.nodes.jira.v3.server", SERVER.url("/").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues exactly one reply, then runs the Basic Auth node with fixed credentials followed by
	 * the given node, so the given node's request receives that reply. Callers take the recorded
	 * request afterwards to keep the server's queue in step.
	 */
	private static KnimeHost.ChainResult runWithAuth(final Node node, final String body, final int code) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		return KnimeHost.run(List.of(Node.of(BasicAuthNodeFactory.class, "username=alice", "password=s3cret"), node));
	}

	/**
	 * Joins the string form of the chosen cells with " | ". For example, a row with P-1 at column
	 * 1 and 10001 at column 2 gives "P-1 | 10001". The indexes follow the output table's column
	 * order.
	 */
	private static String cells(final DataRow row, final int... columns) {
		return String.join(" | ", java.util.Arrays.stream(columns).mapToObj(i -> row.getCell(i).toString()).toList());
	}

	/**
	 * Takes the first element of each entry Plugins returns as a factory class name and keeps
	 * those containing jira.v3.operation. A newly registered operation node is therefore picked up
	 * by everyNodeRuns without changing the test.
	 */
	static Stream<String> operationNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains("jira.v3.operation"));
	}

	/** Every operation node, after Basic Auth, sends its own method and path with the Basic header and maps the reply. */
	@ParameterizedTest
	@MethodSource("operationNodes")
	void everyNodeRuns(final String factoryClass) throws Exception {
		// Every node gets the same issueIdOrKey setting and the same reply with an issues array.
		// The path check below only needs the path parameter to be P-1.
		final var result = runWithAuth(new Node(factoryClass, Map.of("issueIdOrKey", "P-1")), "{\"issues\":[" + ISSUE + "]}", 200);
		final RecordedRequest request = SERVER.takeRequest();
		// The node's second keyword is its route, "METHOD /path" with {issueIdOrKey} placeholders.
		// For example, a route "GET /x/{issueIdOrKey}" must match a recorded "GET /x/P-1".
		final String route = ((DefaultNodeFactory) KnimeHost.factory(factoryClass)).getNode().getKeywords().get(1);
		assertEquals(route.replace("{issueIdOrKey}", "P-1"), request.getMethod() + " " + request.getUrl().encodedPath());
		// A fixed header value the Basic Auth node must derive from the credentials in
		// runWithAuth. Changing the username or password there changes this expected value.
		assertEquals("Basic YWxpY2U6czNjcmV0", request.getHeaders().get("Authorization"));
		assertTrue(result.table() != null);
	}

	/** The password is saved encrypted, and the saved settings still put it into the output config. */
	@Test
	void passwordIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(BasicAuthNodeFactory.class, "username=alice", "password=my-pass"), false).saveSettings();
		// The plain password must not appear anywhere in the string form of the saved settings.
		assertFalse(saved.toString().contains("my-pass"));
		// A fresh runner only has the saved settings, so the password in the output can only come
		// from decrypting them. It executes with one config port object built from the default
		// spec.
		final NodeRunner runner = new NodeRunner(new BasicAuthNodeFactory(), Set.of());
		runner.loadSettings(saved);
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[] {new ConfigPortObject(ConfigPortObjectSpec.DEFAULT)}, new ExecutionContext())[0]).contains("my-pass"));
	}

	@Test
	void getIssueMapsTheIssueToOneRow() throws Exception {
		final var result = runWithAuth(Node.of(GetIssueNodeFactory.class, "issueIdOrKey=P-1", "fieldsEnabled=true", "fields=summary,status"), ISSUE, 200);
		// An enabled fields setting with a comma list is sent as one repeated query parameter per
		// value, in the listed order.
		assertEquals("fields=summary&fields=status", SERVER.takeRequest().getUrl().encodedQuery());
		// In the first row, columns 1, 2, 4, 10 and 15 hold key, id, summary, status name and
		// labels. The labels stay as JSON array text.
		assertEquals("P-1 | 10001 | Crash | Open | [\"a\"]", cells(result.table().getRows().get(0), 1, 2, 4, 10, 15));
	}

	@Test
	void searchSendsJqlAndMapsEveryIssue() throws Exception {
		final var result = runWithAuth(Node.of(SearchForIssuesUsingJqlNodeFactory.class, "jqlEnabled=true", "jql=project = P",
				"maxResultsEnabled=true", "maxResults=10", "failFastEnabled=true", "failFast=true"),
				"{\"issues\":[" + ISSUE + "," + ISSUE.replace("P-1", "P-2") + "]}", 200);
		// The JQL is percent-encoded, a space as %20 and = as %3D, and the enabled maxResults and
		// failFast parameters follow in this order.
		assertEquals("jql=project%20%3D%20P&maxResults=10&failFast=true", SERVER.takeRequest().getUrl().encodedQuery());
		// One row per issue in the reply; the second row carries the replaced key P-2.
		assertEquals(2, result.table().size());
		assertEquals("P-2 | Crash", cells(result.table().getRows().get(1), 1, 4));
	}

	@Test
	void missingIssueKeyFailsWithTheNodesMessage() {
		// create with true and no issueIdOrKey setting must fail validation with a message naming
		// the field's label.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(GetIssueNodeFactory.class), true));
		assertEquals("Value for “Issue ID or Key” is required.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// A 404 reply makes the run throw, with a message that joins the status and the raw reply
		// body.
		final var e = assertThrows(KNIMEException.class, () -> runWithAuth(Node.of(GetIssueNodeFactory.class, "issueIdOrKey=P-9"), "Issue does not exist", 404));
		assertEquals("Encountered HTTP status 404: Issue does not exist", e.getMessage());
		// Takes the recorded request so the next test does not read it.
		SERVER.takeRequest();
	}

	/** Settings as the older GetIssueNodeSettings saved them load: arrays and booleans by key, no result format → raw. */
	@Test
	void olderSettingsLoadThroughThePersistorsAndMigration() throws Exception {
		final NodeRunner runner = new NodeRunner(new GetIssueNodeFactory(), Set.of());
		final NodeSettings old = new NodeSettings("model");
		old.addString("issueIdOrKey", "P-1");
		old.addStringArray("fields", "summary", "status");
		old.addBoolean("failFast", true);
		runner.loadSettings(old);
		final String saved = runner.saveSettings().toString();
		// The check works on the printed form of the saved settings, so it depends on how
		// NodeSettings prints an array, e.g. fields=[summary, status].
		assertTrue(saved.contains("fields=[summary, status]") && saved.contains("failFast=true") && saved.contains("resultFormat=raw_response"), saved);
	}

	@Test
	void basicAuthPersistsThePasswordUnderItsKey() throws Exception {
		final NodeRunner runner = KnimeHost.create(Node.of(BasicAuthNodeFactory.class, "username=alice", "password=s3cret"), false);
		// The password must read back through getPassword under the key "password" with the word
		// "bratavan", so that word has to match the one the node saves with.
		assertEquals("s3cret", runner.saveSettings().getPassword("password", "bratavan"));
	}

	/** An empty array loaded into an array input still shows one empty row to type into. */
	@Test
	void arrayInputShowsOneRowForAnEmptyArray() {
		final ArrayInput input = new ArrayInput();
		input.setValues(new String[0]);
		// The array is compared by content, so getValues need not return the array that was passed
		// in.
		assertArrayEquals(new String[] {""}, input.getValues());
	}
}
