/*
 * Holds the node's server choice and server URL as strings. Each has a default that applies both
 * to a fresh instance and to any key absent from stored settings. Both values are written and read
 * under fixed keys, and validateSettings checks how they fit together.
 */
package com.bratavan.nodes.stirlingpdf.v1.server;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ServerNodeSettings {

  // ================================== server

  private static final String SERVER_KEY = "server";
  static final String[] SERVER_VALUES = new String[] { "{serverURL}" };
  static final String SERVER_DEFAULT_VALUE = "https://stirlingpdf.io";
  private String server = SERVER_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(SERVER_KEY, server);

    settings.addString(SERVER_URL_KEY, serverURL);

  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    server = settings.getString(SERVER_KEY, SERVER_DEFAULT_VALUE);

    serverURL = settings.getString(SERVER_URL_KEY, SERVER_URL_DEFAULT_VALUE);

  }

  /**
   * A URL is required only when the server text contains the {serverURL} marker. The sole
   * SERVER_VALUES entry contains it, so with that choice a null or empty URL fails. Any server
   * text without the marker passes whatever the URL is.
   */
  void validateSettings() throws InvalidSettingsException {

    if (server.contains("{serverURL}")) {
      if (serverURL == null || serverURL.isEmpty()) {
        throw new InvalidSettingsException("Value for \u201CServer URL\u201D is required.");
      }
    }

  }

  String server() {
    return server;
  }

  void server(String value) {
    this.server = value;
  }

  // ================================== serverURL

  private static final String SERVER_URL_KEY = "serverURL";
  private static final String SERVER_URL_DEFAULT_VALUE = "https://stirlingpdf.io";
  private String serverURL = SERVER_URL_DEFAULT_VALUE;

  String serverURL() {
    return serverURL;
  }

  void serverURL(String value) {
    this.serverURL = value;
  }

}
