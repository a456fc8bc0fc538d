/*
 * Holds the three network timeouts in seconds, each defaulting to 10. TimeoutNodeModel copies them
 * field by field into TimeoutData.
 */
package com.bratavan.nodes.deepl.v2.timeout;

import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;

class TimeoutNodeParameters implements NodeParameters {

    private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
    /**
     * The value reaches OkHttp unchanged, in seconds, through withConnectTimeout, and 0 disables
     * the timeout there.
     */
    @Widget(
        title = "Connect Timeout",
        description = """
        The connect timeout in seconds. This timeout denotes the time period
        until which a connection with the API should be established. A value
        of zero means “no timeout”.
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    /**
     * If a saved workflow has no stored value for this key, the default of 10 seconds is loaded
     * instead of failing.
     */
    private static final int READ_TIMEOUT_DEFAULT_VALUE = 10;
    @Widget(
        title = "Read Timeout",
        description = """
        The read timeout in seconds. This timeout is the maximum time period
        of inactivity between two data packets when receiving the server response.
        A value of zero means “no timeout”.
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    /**
     * Applied to each request through withWriteTimeout, so it covers sending the request rather
     * than receiving the response.
     */
    private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;
    @Widget(
        title = "Write Timeout",
        description = """
        The write timeout in seconds. This timeout is the maximum time period
        of inactivity between two data packets when sending the request to
        the server. A value of zero means “no timeout”.
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

}
