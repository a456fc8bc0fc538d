/*
 * Checks that the sign-in node sends its credentials and passes on the token it gets back, against
 * a local mock HTTP server. The class holds one server node, which points at that mock server, and
 * the tests share it. Each test queues canned replies, runs a chain of nodes, and then takes the
 * recorded requests in the order they arrived. Every test takes each request it caused, so the
 * next test does not read a leftover request. The tests cover passing the token on, storing the
 * password encrypted, a refused login and a missing email.
 */
package com.bratavan.nodes.runner.auth.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.runner.operation.listprojects.ListProjectsNodeFactory;
import com.bratavan.nodes.runner.server.ServerNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;

class LoginJwtNodeTest {

	/**
	 * A single mock server is shared by all tests. Queued replies are served first in, first out,
	 * one per incoming request.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	private static Node server;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		server = Node.of(ServerNodeFactory.class, "url=" + SERVER.url("").toString().replaceAll("/$", ""));
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/** Server, then Login and JWT (signs in), then List Projects: the issued token is sent as Bearer. */
	@Test
	void loginTokenIsSentAsBearer() throws Exception {
		// Two replies are queued in call order. The first answers the login POST and the second
		// answers the project listing.
		SERVER.enqueue(new MockResponse.Builder().body("{\"token\":\"t1\"}").build());
		SERVER.enqueue(new MockResponse.Builder().body("[]").build());
		KnimeHost.run(List.of(server, Node.of(LoginJwtNodeFactory.class, "email=ann@example.org", "password=pw"),
				Node.of(ListProjectsNodeFactory.class)));
		final RecordedRequest login = SERVER.takeRequest();
		assertEquals("POST /user/login {\"email\":\"ann@example.org\",\"password\":\"pw\"}",
				login.getMethod() + " " + login.getUrl().encodedPath() + " " + login.getBody().utf8());
		final RecordedRequest list = SERVER.takeRequest();
		// The token "t1" from the first reply must come back as the Authorization header of the
		// next request.
		assertEquals("GET /project Bearer t1", list.getMethod() + " " + list.getUrl().encodedPath() + " " + list.getHeaders().get("Authorization"));
	}

	/** The password is saved encrypted; the node loaded from those settings still sends it to sign in. */
	@Test
	void passwordIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(LoginJwtNodeFactory.class, "email=ann@example.org", "password=p-w"), false).saveSettings();
		// The password is the distinct string "p-w", so finding it anywhere in the saved settings
		// text would mean it was stored in plain form.
		assertFalse(saved.toString().contains("p-w"));
		final NodeRunner runner = new NodeRunner(new LoginJwtNodeFactory(), Set.of());
		// A new runner loaded only from the saved settings must recover the password from its
		// stored form.
		runner.loadSettings(saved);
		// Running the server node alone yields the config object that the sign-in node takes as
		// its single input.
		final PortObject config = KnimeHost.run(List.of(server)).config();
		runner.configure(new PortObjectSpec[] {config.getSpec()});
		// One reply is queued, and it answers the login request that execute makes.
		SERVER.enqueue(new MockResponse.Builder().body("{\"token\":\"t1\"}").build());
		runner.execute(new PortObject[] {config}, new ExecutionContext());
		assertTrue(SERVER.takeRequest().getBody().utf8().contains("\"password\":\"p-w\""));
	}

	@Test
	void refusedLoginFailsWithStatusAndBody() throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(401).body("wrong password").build());
		final var e = assertThrows(KNIMEException.class,
				() -> KnimeHost.run(List.of(server, Node.of(LoginJwtNodeFactory.class, "email=ann@example.org", "password=x"))));
		assertEquals("Encountered HTTP status 401: wrong password", e.getMessage());
		// Removes the recorded login request from the shared queue so it does not reach a later
		// test.
		SERVER.takeRequest();
	}

	@Test
	void missingEmailFailsWithTheNodesMessage() {
		// No email setting is given, and the test expects creation to fail with the node's own
		// message for that field.
		final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.create(Node.of(LoginJwtNodeFactory.class, "password=pw"), true));
		assertEquals("Value for “Email” is required.", e.getMessage());
	}
}
