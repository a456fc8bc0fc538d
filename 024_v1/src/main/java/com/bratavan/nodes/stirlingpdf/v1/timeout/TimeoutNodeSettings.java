/*
 * Keeps the connect, read and write timeouts as ints, each defaulting to 10, and writes and reads
 * them under fixed keys.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TimeoutNodeSettings {

  // ================================== connect-timeout

  private static final String CONNECT_TIMEOUT_KEY = "connectTimeout";
  static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
  private int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

  // ================================== read-timeout

  private static final String READ_TIMEOUT_KEY = "readTimeout";
  static final int READ_TIMEOUT_DEFAULT_VALUE = 10;
  private int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

  // ================================== write-timeout

  private static final String WRITE_TIMEOUT_KEY = "writeTimeout";
  static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;
  private int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addInt(CONNECT_TIMEOUT_KEY, connectTimeout);
    settings.addInt(READ_TIMEOUT_KEY, readTimeout);
    settings.addInt(WRITE_TIMEOUT_KEY, writeTimeout);
  }

  /**
   * Any key absent from the stored settings falls back to its default. For example, settings saved
   * without writeTimeout load it as 10. No range check is made here, so the spinner bounds in the
   * dialog are the only limit on these values.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    connectTimeout = settings.getInt(CONNECT_TIMEOUT_KEY, CONNECT_TIMEOUT_DEFAULT_VALUE);
    readTimeout = settings.getInt(READ_TIMEOUT_KEY, READ_TIMEOUT_DEFAULT_VALUE);
    writeTimeout = settings.getInt(WRITE_TIMEOUT_KEY, WRITE_TIMEOUT_DEFAULT_VALUE);
  }

  int connectTimeout() {
    return connectTimeout;
  }

  /**
   * Like the other two setters, this accepts any int, including negatives, without checking.
   */
  void connectTimeout(int value) {
    this.connectTimeout = value;
  }

  int readTimeout() {
    return readTimeout;
  }

  void readTimeout(int value) {
    this.readTimeout = value;
  }

  int writeTimeout() {
    return writeTimeout;
  }

  void writeTimeout(int value) {
    this.writeTimeout = value;
  }

}
