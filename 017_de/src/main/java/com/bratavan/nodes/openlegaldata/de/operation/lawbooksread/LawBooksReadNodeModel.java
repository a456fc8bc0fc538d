/*
 * Fetches one law book by id over HTTP and turns the reply into a table. configure only checks
 * that a result format is set and asks the chosen mapper for the output spec. execute resolves the
 * server from the optional config input port and sends a GET to the law_books path, with an accept
 * header equal to the chosen response type. A successful response then goes to the mapper. When an
 * input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class LawBooksReadNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(LawBooksReadNodeModel.class);

  private final LawBooksReadNodeSettings nodeSettings = new LawBooksReadNodeSettings();

  protected LawBooksReadNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
      throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the built-in default config supplies the server URL and interceptors;
    // otherwise the spec of the incoming config port object supplies them.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();

    String path = "/law_books/{id}/";

    // The id is encoded as a path segment, so id 42 gives the path /law_books/42/, which is
    // appended directly to the server URL.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));

    final HttpUrl url = HttpUrl.parse(serverUrl + path).newBuilder().build();

    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    // The config's interceptors are registered on the builder before the logging interceptor is
    // added.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> LawBooksReadNodeModel.LOGGER.debug(message));
    // BODY level writes full request and response bodies to the debug log, and the Authorization
    // header is redacted so that credentials don't reach the log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");

    // The body stays null because OkHttp rejects a request body for GET.
    requestBuilder.method("GET", requestBody);

    requestBuilder.header("accept", this.getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");

    final Response response = call.execute();

    // Any unsuccessful status fails the node with an IOException carrying the status code and,
    // when non-empty, the response body text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The response type is passed again so the mapper can parse the body in the format that was
    // requested.
    final BufferedDataTable responseTable = this.nodeSettings
        .getResponseMapper().getTable(exec, response, this.getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      this.nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      // Any validation failure is reported with this one generic message, and the original reason
      // is dropped.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = this.nodeSettings
        .getResponseMapper().getSpec(this.getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  /**
   * No state is kept between executions and only the settings persist, so loadInternals,
   * saveInternals and reset do nothing.
   */
  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    this.nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Incoming settings are accepted unchecked here; the real check runs in configure and in the
   * dialog's save.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings)
      throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
      throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  private String getResponseType() {
    return this.nodeSettings.responseType();
  }

}
