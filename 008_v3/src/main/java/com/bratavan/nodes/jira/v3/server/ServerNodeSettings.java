/*
 * Holds the server and Site ID strings, writes and reads them under fixed keys, and checks that a
 * Site ID is present when the chosen server needs one.
 */
package com.bratavan.nodes.jira.v3.server;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ServerNodeSettings {
	private static final String SERVER_KEY = "server";
	final static String[] SERVER_VALUES = new String[] {
    	"https://{siteId}.atlassian.net",
    };
	final static String SERVER_DEFAULT_VALUE = "";
    private String server = SERVER_DEFAULT_VALUE;

	private static final String SITE_ID_KEY = "siteId";
	private static final String SITE_ID_DEFAULT_VALUE = null;
	private String siteId = SITE_ID_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(SERVER_KEY, server);
		settings.addString(SITE_ID_KEY, siteId);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		server = settings.getString(SERVER_KEY, SERVER_DEFAULT_VALUE);
		siteId = settings.getString(SITE_ID_KEY, SITE_ID_DEFAULT_VALUE);
	}

	void validateSettings() throws InvalidSettingsException {
		// Only a server containing the {siteId} token needs a Site ID, and a null or empty one
		// then fails; the empty default server passes with any Site ID.
		if (server.contains("{siteId}") && (siteId == null || siteId.isEmpty())) {
			throw new InvalidSettingsException("Value for \u201cSite ID\u201d is required.");
		}
	}

	String server() {
		return server;
	}

	void server(String value) {
		server = value;
	}

	String siteId() {
		return siteId;
	}

	void siteId(String value) {
		siteId = value;
	}
}
