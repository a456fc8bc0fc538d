/*
 * Sends the node's JSON body as a POST to "/laws/" under the server URL, which comes from the
 * optional config input port or from ConfigPortObjectSpec.DEFAULT. The HTTP client gets the config
 * spec's interceptors plus a debug logging interceptor. The Accept header and the mapper both use
 * the chosen response type. A non-success status ends execution with an IOException; otherwise the
 * selected response mapper turns the response into a table. When a config port is present, it is
 * passed through as a second output, both in configure and in execute.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscreate;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class LawsCreateNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsCreateNodeModel.class);

  private final LawsCreateNodeSettings nodeSettings = new LawsCreateNodeSettings();

  protected LawsCreateNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // The node may be built with zero or one input port; with none, the default config spec
    // supplies the server URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/laws/";
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[] {}, null);
    // The body text from the settings is sent unchanged as application/json.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    var clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its own interceptors first. Logging is then added as a network
    // interceptor, so it records the request as sent, full bodies at debug level, with the
    // Authorization header value redacted.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
    // The Accept header asks the server for the format chosen in the dialog; the same value is
    // handed to the mapper below.
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // For a non-success response, the response body is appended when non-empty; for example, a 400
    // with body "{...}" gives "Encountered HTTP status 400: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The output array must have the same shape as configure's spec array: a table alone, or a
    // table followed by the unchanged config port object.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced by a generic prompt to configure the node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The output spec comes from the selected mapper for the response type, so downstream nodes
    // see the columns before execution.
    DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  /**
   * The node keeps no internal state, so nothing is loaded or saved here.
   */
  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * No checks happen here; validation is deferred to configure and the dialog's save.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  private String getResponseType() {
    return nodeSettings.responseType();
  }
}
