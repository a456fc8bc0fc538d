/*
 * Groups connect, read and write timeout settings in seconds. Each defaults to 10 and falls back
 * to that default when a saved configuration lacks its key.
 */
package com.bratavan.nodes.hackernews.v0.timeout;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;

class TimeoutNodeSettings implements DefaultNodeSettings {

	/**
	 * These constants serve as the initial field values, and therefore also as the values loaded
	 * when a key is absent.
	 */
	private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
	private static final int READ_TIMEOUT_DEFAULT_VALUE = 10;
	private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;

	@Widget(title = "Connect Timeout", description = """
			The connect timeout in seconds. This timeout denotes the time period
			until which a connection with the API should be established. A value
			of zero means “no timeout”.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

	@Widget(title = "Read Timeout", description = """
			The read timeout in seconds. This timeout is the maximum time period
			of inactivity between two data packets when receiving the server response.
			A value of zero means “no timeout”.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

	@Widget(title = "Write Timeout", description = """
			The write timeout in seconds. This timeout is the maximum time period
			of inactivity between two data packets when sending the request to
			the server. A value of zero means “no timeout”.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;
}
