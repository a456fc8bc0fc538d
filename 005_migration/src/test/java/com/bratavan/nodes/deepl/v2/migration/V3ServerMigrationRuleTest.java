/*
 * Checks the Server URL migration rule through KnimeHost.migrate, which returns the list of
 * rewritten nodes. A Server node whose URL ends in "/v2" yields one entry; any other URL, or any
 * other node type, yields an empty list.
 */
package com.bratavan.nodes.deepl.v2.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bratavan.nodes.deepl.v2.auth.authheader.AuthHeaderNodeFactory;
import com.bratavan.nodes.deepl.v2.server.ServerNodeFactory;

import standin.KnimeHost;
import standin.KnimeHost.Node;

class V3ServerMigrationRuleTest {

	/** The registered rule strips "/v2" from a Server node's URL and keeps the node's factory. */
	@Test
	void serverUrlEndingInV2LosesIt() throws Exception {
		final var migrated = KnimeHost.migrate(Node.of(ServerNodeFactory.class, "server=https://api.deepl.com/v2"));
		assertEquals(1, migrated.size());
		assertEquals(ServerNodeFactory.class, migrated.get(0).factoryClass());
		assertEquals("https://api.deepl.com", migrated.get(0).modelSettings().getString("server"));
	}

	@Test
	void otherServerUrlsAndNodesAreLeftAlone() throws Exception {
		// An empty list means the rule did not apply. The Auth Header node is skipped even with a
		// "/v2" server setting, so the rule depends on the node type and not only on the setting.
		assertTrue(KnimeHost.migrate(Node.of(ServerNodeFactory.class, "server=https://api-free.deepl.com")).isEmpty());
		assertTrue(KnimeHost.migrate(Node.of(AuthHeaderNodeFactory.class, "server=https://api.deepl.com/v2")).isEmpty());
	}
}
