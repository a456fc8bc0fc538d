/*
 * Stores which server URL the Server node points at and reads or writes it under the single
 * "server" key. The dialog fills the combo box from SERVER_VALUES, and the model turns the stored
 * value into a config spec.
 */
package com.bratavan.nodes.ocrspace.v1.server;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handles model settings of the Server Node.
 */
class ServerNodeSettings {

    private static final String SERVER_KEY = "server";

    /**
     * The two choices differ only in scheme.
     */
    static final String[] SERVER_VALUES = { //
            "https://api.ocr.space", //
            "http://api.ocr.space" //
    };

    /**
     * Matches the first entry of SERVER_VALUES, so a new dialog shows a valid choice.
     */
    static final String SERVER_DEFAULT_VALUE = "https://api.ocr.space";
    private String server = SERVER_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(SERVER_KEY, server);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        // Settings without a "server" key load the HTTPS default.
        server = settings.getString(SERVER_KEY, SERVER_DEFAULT_VALUE);
    }

    /**
     * Has no checks, so any stored value, null included, passes.
     */
    void validateSettings() throws InvalidSettingsException {

    }

    String server() {

        return server;
    }

    void server(String value) {

        this.server = value;
    }
}
