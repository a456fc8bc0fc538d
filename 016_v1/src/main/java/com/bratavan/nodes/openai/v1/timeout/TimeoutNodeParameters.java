/*
 * Holds the three network timeouts, in seconds, that TimeoutNodeModel copies into TimeoutData.
 * Each defaults to 60, the same as ConfigPortObjectSpec.DEFAULT_NETWORK_TIMEOUT, so adding the
 * node without changing anything leaves the effective limits the same. Settings saved without one
 * of these fields load its default. No range is enforced here, and values pass through unchanged.
 */
package com.bratavan.nodes.openai.v1.timeout;

import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;

@SuppressWarnings("unused")
class TimeoutNodeParameters implements NodeParameters {

    private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 60;

    /**
     * 0 disables the limit. Any other value is used as seconds per call.
     */
    @Widget(title = "Connect Timeout", description = """
            The connect timeout in seconds. This timeout denotes the time period
            until which a connection with the API should be established. A value
            of zero means “no timeout”.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    private static final int READ_TIMEOUT_DEFAULT_VALUE = 60;

    /**
     * This limit measures inactivity between packets while the response is read, not the total
     * response time.
     */
    @Widget(title = "Read Timeout", description = """
            The read timeout in seconds. This timeout is the maximum time period
            of inactivity between two data packets when receiving the server response.
            A value of zero means “no timeout”.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 60;

    /**
     * This limit measures inactivity between packets while the request body is sent.
     */
    @Widget(title = "Write Timeout", description = """
            The write timeout in seconds. This timeout is the maximum time period
            of inactivity between two data packets when sending the request to
            the server. A value of zero means “no timeout”.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

}
