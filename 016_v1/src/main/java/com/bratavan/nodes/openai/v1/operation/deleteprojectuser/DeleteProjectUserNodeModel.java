/*
 * Sends one HTTP DELETE for a user within a project and turns the reply into an output table.
 * Connection details come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. The model builds the URL from the
 * configured ids and an HTTP client carrying the config's interceptors plus a debug logger. A
 * non-2xx reply becomes an IOException. A successful reply is converted by the chosen
 * ResponseMapper. configure returns specs in the same shape as execute's outputs, so the two must
 * be changed together.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectuser;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class DeleteProjectUserNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteProjectUserNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom. execute and configure only read it.
   */
  private final DeleteProjectUserNodeSettings nodeSettings;

  protected DeleteProjectUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new DeleteProjectUserNodeSettings();
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // Without input ports the default config is used, and the output holds just the table.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/organization/projects/{project_id}/users/{user_id}";
    // Each id is encoded as a single path segment before substitution. For example, projectId "p1"
    // and userId "u2" give "/organization/projects/p1/users/u2", which is appended to the
    // configured server URL.
    path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
    path = path.replace("{user_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.userId())));
    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final var url = urlBuilder.build();
    // The DELETE request is sent with no body.
    RequestBody requestBody = null;
    final var clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its own interceptors to the builder before the logging interceptor is
    // registered.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
      LOGGER.debug(msg);
    });
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Full request and response bodies go to the debug log, with the Authorization header value
    // redacted.
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final var client = clientBuilder.build();

    final var requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("DELETE", requestBody);
    // getResponseType supplies the same media type to the accept header, the mapper's table and
    // the spec from configure.
    requestBuilder.header("accept", getResponseType());
    final var request = requestBuilder.build();
    final var call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the response arrives or the call fails with an exception.
    final var response = call.execute();

    // Any non-2xx status fails the node. The message holds the status code, plus the response body
    // text when it is not empty, as in "Encountered HTTP status 404: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " +response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    final var responseTable
        = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    // The input config object is passed through unchanged as the second output.
    return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      // Any validation error is replaced by one generic message asking the user to configure the
      // node.
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The output spec comes from the same mapper and media type that execute uses.
    final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  /**
   * A fixed media type used for the accept header, the output spec and the response table.
   */
  private String getResponseType() {
    return "application/json";
  }

}
