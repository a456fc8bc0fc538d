/*
 * Sends a POST request with the configured JSON body to the organization's project
 * service-accounts endpoint and turns the JSON response into a data table. The server URL and any
 * client interceptors come from an optional config input port, or from defaults when the node has
 * no input ports. configure only checks the settings and gives the table spec from the chosen
 * mapper. execute builds the URL and the client, runs the call synchronously, turns a non-success
 * status into an IOException, and maps the response. When the config port exists, its object is
 * passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectserviceaccount;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateProjectServiceAccountNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(CreateProjectServiceAccountNodeModel.class);

  // fields
  private final CreateProjectServiceAccountNodeSettings nodeSettings =
      new CreateProjectServiceAccountNodeSettings();

  protected CreateProjectServiceAccountNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // get the configuration from the model port, or use defaults
    final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();
    final var serverUrl = configPortObjectSpec.getUrl();

    var path = "/organization/projects/{project_id}/service_accounts";
    // The project id is encoded as a single path segment before it is substituted. configure has
    // already rejected a null or empty id.
    path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
    // The path is added by plain string concatenation, with no slash handling. HttpUrl.parse
    // returns null for a malformed URL, so newBuilder would then throw a NullPointerException.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    var url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    var okHttpClientBuilder = new OkHttpClient().newBuilder();

    // The config's interceptors are added before the logging interceptor. Because the logging
    // interceptor is a network interceptor, it logs the request as it is sent.
    configPortObjectSpec.addInterceptors(okHttpClientBuilder);

    // log requests and responses at debug level, without the credentials
    var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // HEADERS logs request and response lines and headers at debug level, but no bodies. The
    // Authorization header is masked.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    loggingInterceptor.redactHeader("Authorization");
    okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

    var okHttpClient = okHttpClientBuilder.build();

    var requestBuilder = new Request.Builder();

    requestBuilder.url(url);

    exec.setProgress("Sending request");

    requestBuilder.method("POST", requestBody);
    // The accept header uses the same response type that the mapper receives below, so the
    // declared format and the parsed format agree.
    requestBuilder.header("accept", getResponseType());

    var request = requestBuilder.build();

    var call = okHttpClient.newCall(request);
    exec.setProgress("Receiving response");
    var response = call.execute();
    // Any status outside 200 to 299 fails the node. For example, a 404 with a JSON error body
    // becomes "Encountered HTTP status 404: " followed by that body.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The response table always comes first on the output ports, and the config object follows it
    // only when an input port exists.
    return getNrInPorts() == 0 ? new PortObject[] {responseTable}
        : new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Every validation failure is replaced by one generic message, so the specific cause is
      // shown only by the dialog's own validation.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The spec comes from the same mapper and response type that execute uses, so the spec
    // announced here matches the table produced later.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    return getNrInPorts() == 0 ? new PortObjectSpec[] {responseSpec}
        : new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // nothing to load
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // nothing to save
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  private String getResponseType() {
    return "application/json";
  }
}
