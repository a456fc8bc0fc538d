/*
 * Retrieves one user of one project with an HTTP GET and turns the reply into a table. The server
 * URL and any extra interceptors come from the config spec on the optional input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. The project and user ids from the
 * settings are encoded into the request path. Any non-success status fails execution with an
 * IOException, and a success is mapped to a table by the mapper chosen in the settings. configure
 * validates the settings and derives the output spec from the same mapper. When there is an input
 * port, its object or spec is also passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectuser;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class RetrieveProjectUserNodeModel extends NodeModel {

  /**
   * Sink for the HTTP logging interceptor below, which writes at debug level.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveProjectUserNodeModel.class);

  private final RetrieveProjectUserNodeSettings nodeSettings = new RetrieveProjectUserNodeSettings();

  protected RetrieveProjectUserNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // The number of input ports is fixed by the constructor's port types, so this branch picks
    // either the default config or the spec on port 0.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();

    String path = "/organization/projects/{project_id}/users/{user_id}";
    // String.valueOf turns a null id into the text "null". For example, project "p1" and user "u2"
    // give "/organization/projects/p1/users/u2" after encoding.
    path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
    path = path.replace("{user_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.userId())));

    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();

    // A GET carries no body, and OkHttp rejects a non-null body for GET.
    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its own interceptors first; the logging interceptor is added afterwards
    // as a network interceptor, so it sees the request as it goes onto the wire.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    {
      requestBuilder.method("GET", requestBody);
    }
    // Uses the same media type that the mapper is given below, so the requested format and the
    // parsed format match.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();

    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the response headers arrive; an I/O failure propagates and fails the node.
    Response response = call.execute();
    // For any status outside 200–299, the body is appended to the message; for example, a 404 with
    // body B gives "Encountered HTTP status 404: B".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The mapper whose identifier matches resultFormat reads the response into the output table.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      // Order matches configure: table first, then the unchanged input config.
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any specific validation message is replaced by one generic prompt to configure the node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The spec comes from the mapper alone, so it is known before any request is made.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // Nothing to do
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // Nothing to do
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Accepts any settings here; required values are checked in configure and in the dialog.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    // Nothing to do
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // Nothing to do
  }

  /**
   * Only JSON is requested and mapped.
   */
  private String getResponseType() {
    return "application/json";
  }
}
