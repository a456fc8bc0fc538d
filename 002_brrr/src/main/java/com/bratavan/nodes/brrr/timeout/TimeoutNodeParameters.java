/*
 * Holds the three timeouts, in seconds, that the dialog edits and that TimeoutNodeModel copies
 * into TimeoutData. Each defaults to 10.
 */
package com.bratavan.nodes.brrr.timeout;

import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;

/**
 * Node parameters for Timeout.
 */
class TimeoutNodeParameters implements NodeParameters {

    private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;

    /**
     * The value reaches the interceptor as entered, with no range check here. Zero disables the
     * timeout in OkHttp, and loadDefaultIfAbsent supplies 10 when saved settings lack this key.
     */
    @Widget(title = "Connect Timeout", //
        description = """
            The connect timeout in seconds. This timeout denotes the time period
            until which a connection with the API should be established. A value
            of zero means “no timeout”.
            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    private static final int READ_TIMEOUT_DEFAULT_VALUE = 10;

    /**
     * Limits idle time between incoming packets, not total download time, so a slow but steady
     * response can exceed it.
     */
    @Widget(title = "Read Timeout", //
        description = """
            The read timeout in seconds. This timeout is the maximum time period
            of inactivity between two data packets when receiving the server response.
            A value of zero means “no timeout”.
            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;

    /**
     * Like the read timeout, this counts only gaps between packets sent, with 10 as the default
     * for absent settings.
     */
    @Widget(title = "Write Timeout", //
        description = """
            The write timeout in seconds. This timeout is the maximum time period
            of inactivity between two data packets when sending the request to
            the server. A value of zero means “no timeout”.
            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;
}
