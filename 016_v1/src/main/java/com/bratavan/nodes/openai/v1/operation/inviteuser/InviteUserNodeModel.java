/*
 * Sends one POST request with the configured JSON body to the server's /organization/invites path
 * and turns the HTTP response into a data table. The server URL and extra client interceptors come
 * from the ConfigPortObjectSpec on the first input port, or from a default spec when the node has
 * no input ports. configure validates the settings and predicts the output table spec from the
 * chosen response mapper. execute builds an OkHttp client, sends the request, fails on any status
 * outside 200 to 299, and maps the response. When an input port exists, its object is passed
 * through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.inviteuser;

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

/**
 * This is the model implementation of InviteUser.
 * 
 * 
 */
class InviteUserNodeModel extends NodeModel {

  /**
   * Receives the full HTTP traffic at debug level through the logging interceptor.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(InviteUserNodeModel.class);
  
  /**
   * Filled by loadValidatedSettingsFrom and read by both configure and execute.
   */
  private final InviteUserNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   */
  protected InviteUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new InviteUserNodeSettings();
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // With zero input ports the default spec supplies the URL and interceptors; otherwise the
    // first port's spec is cast, so that port must carry a ConfigPortObjectSpec.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/organization/invites";
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[] {}, null);
    // The body text is sent exactly as stored, with a JSON media type; it is not parsed or checked
    // here.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the config spec are registered on the builder before the logging
    // interceptor is appended.
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Network-level logging at BODY level writes the full request and response bodies to the debug
    // log, with the Authorization header value redacted.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
    // The Accept header uses the same media type that is later handed to the mapper, so request
    // and parsing agree on the format.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // A blocking call; connection failures come out of it as IOException.
    final Response response = call.execute();
    // Any status outside 200 to 299 becomes an IOException with the status and, if it is
    // non-empty, the response body, e.g. "Encountered HTTP status 401: " followed by the server
    // text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper is chosen by the stored identifier and turns the successful response into the
    // output table.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // Output order is fixed: the response table first, then the unchanged config port object when
    // one exists.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  /**
   * Any validation failure is replaced by one generic message, so the node shows as unconfigured
   * until a result format is set.
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // Uses the same mapper and response type as execute, so the spec predicted here comes from the
    // same mapping.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  /**
   * The node keeps no internal state, so there is nothing to read back.
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
    throws IOException, CanceledExecutionException {}

  /**
   * Nothing to persist, for the same reason as loadInternals.
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
    throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Performs no checks; missing keys are filled with defaults when the settings are loaded.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * The fixed JSON media type, used both for the Accept header and for mapping the response.
   */
  private String getResponseType() {
    return "application/json";
  }
}
