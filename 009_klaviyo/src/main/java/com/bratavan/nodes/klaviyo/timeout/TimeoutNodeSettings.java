/*
 * Holds the connect, read and write timeouts, in seconds, that a node dialog edits through widgets
 * of the DefaultNodeSettings framework. Each field starts at a ten-second default, and the widget
 * texts state that zero means no timeout.
 */
package com.bratavan.nodes.klaviyo.timeout;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;

@SuppressWarnings("UnusedDeclaration")
class TimeoutNodeSettings implements DefaultNodeSettings {
    /**
     * The three defaults share the value 10 but are separate constants, so one can change without
     * affecting the others.
     */
    private static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;

    private static final int READ_TIMEOUT_DEFAULT_VALUE = 10;

    private static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;

    /**
     * With loadDefaultIfAbsent, settings saved without this key load as 10 instead of failing; the
     * two fields below behave the same way.
     */
    @Widget(title = "Connect Timeout", description = "The connect timeout in seconds. This timeout denotes the time period\n"
            + "until which a connection with the API should be established. A value\n"
            + "of zero means “no timeout”.\n")
    @Migrate(loadDefaultIfAbsent = true)
    int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    @Widget(title = "Read Timeout", description = "The read timeout in seconds. This timeout is the maximum time period\n"
            + "of inactivity between two data packets when receiving the server response.\n"
            + "A value of zero means “no timeout”.\n")
    @Migrate(loadDefaultIfAbsent = true)
    int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    @Widget(title = "Write Timeout", description = "The write timeout in seconds. This timeout is the maximum time period\n"
            + "of inactivity between two data packets when sending the request to\n"
            + "the server. A value of zero means “no timeout”.\n")
    @Migrate(loadDefaultIfAbsent = true)
    int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;
}
