/*
 * Defines the Timeouts node's three timeout settings, in seconds. Each defaults to 10 and is
 * loaded with that default when absent from saved settings. TimeoutNodeModel copies them into
 * TimeoutData for the interceptor.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;

@SuppressWarnings("restriction")
class TimeoutNodeParameters implements NodeParameters {

    /**
     * Reaches OkHttp through withConnectTimeout in TimeoutInterceptorFactory, where zero disables
     * the limit.
     */
    private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
    @Widget(
            title = "Connect Timeout",
            description = """
                The connect timeout in seconds. This timeout denotes the time period
                until which a connection with the API should be established. A value
                of zero means “no timeout”.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    /**
     * Passed unchanged, in seconds, to the chain's withReadTimeout.
     */
    private static final int READ_TIMEOUT_DEFAULT_VALUE = 10;
    @Widget(
            title = "Read Timeout",
            description = """
                The read timeout in seconds. This timeout is the maximum time period
                of inactivity between two data packets when receiving the server response.
                A value of zero means “no timeout”.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    /**
     * Passed unchanged, in seconds, to withWriteTimeout. With all defaults, a call gets 10 seconds
     * to connect and at most 10 seconds of inactivity while sending or receiving.
     */
    private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;
    @Widget(
            title = "Write Timeout",
            description = """
                The write timeout in seconds. This timeout is the maximum time period
                of inactivity between two data packets when sending the request to
                the server. A value of zero means “no timeout”.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

}
