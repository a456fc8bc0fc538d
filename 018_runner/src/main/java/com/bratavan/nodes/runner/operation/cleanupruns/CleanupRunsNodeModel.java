/*
 * Runs the run cleanup node. execute posts an empty body to the server URL plus /run/cleanup,
 * using the URL and interceptors from the incoming config spec, and converts the JSON reply into a
 * table with the selected response mapper. configure validates the settings and takes the output
 * spec from that same mapper, keeping spec and table consistent. Settings move through a private
 * settings object via loadValidatedSettingsFrom and saveSettingsTo, and nothing is stored between
 * runs.
 */
package com.bratavan.nodes.runner.operation.cleanupruns;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class CleanupRunsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CleanupRunsNodeModel.class);

  private final CleanupRunsNodeSettings nodeSettings = new CleanupRunsNodeSettings();

  protected CleanupRunsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    // Without an input port the DEFAULT spec is used; the factory always creates one input, so the
    // URL and interceptors normally come from upstream.
    final ConfigPortObjectSpec configPortObjectSpec =
        (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();

    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/run/cleanup";
    // Joined by plain string concatenation; if HttpUrl.parse rejects the text it returns null and
    // newBuilder throws a NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();

    // OkHttp requires a body for POST, so an empty byte array without a media type is used.
    final RequestBody requestBody = RequestBody.create(new byte[] {}, null);

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // These are application interceptors; the logger below is a network interceptor and therefore
    // logs the request after they have changed it.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // Headers and bodies go to the debug log, with the Authorization value redacted.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
    // JSON is requested, matching the type handed to the mapper below.
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Synchronous call; network failures throw IOException and fail the node.
    final Response response = call.execute();

    // Statuses outside 200 to 299 fail the node, with any non-empty body text appended after a
    // colon, e.g. "Encountered HTTP status 404: " plus that text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper parses the response body and builds the table via the execution context.
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The input config object is forwarded unchanged as the second output.
    return (getNrInPorts() == 0) ? new PortObject[] {responseTable}
        : new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      // The specific validation message is swapped for a generic request to configure the node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // Same mapper and type as execute, so the announced columns match the executed table.
    final DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());
    return (getNrInPorts() == 0) ? new PortObjectSpec[] {responseSpec}
        : new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /**
   * No internal state exists, so save and load of internals do nothing.
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * No pre-load check; validation happens in configure and in the dialog.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * Constant JSON type, shared by the accept header, conversion and spec.
   */
  private String getResponseType() {
    return "application/json";
  }
}
