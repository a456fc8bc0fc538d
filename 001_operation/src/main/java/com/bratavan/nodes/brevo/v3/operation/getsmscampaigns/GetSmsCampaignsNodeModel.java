/*
 * Sends a GET to the configured server's /smsCampaigns path, adding one query parameter for each
 * filter whose enable flag is set. The selected ResponseMapper turns the JSON response into a
 * table. Connection details come from the input config port spec, or from a default spec when
 * there is no input port. configure predicts the output spec with the same mapper without calling
 * the server. execute returns the table plus the input config object unchanged. The framework
 * loads the shared nodeSettings through loadValidatedSettingsFrom before configure and execute use
 * them.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaigns;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

class GetSmsCampaignsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSmsCampaignsNodeModel.class);

  private final GetSmsCampaignsNodeSettings nodeSettings = new GetSmsCampaignsNodeSettings();

  protected GetSmsCampaignsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // With the factory's fixed layout there is always one input port, so the DEFAULT branch only
    // serves other port layouts.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    // url and parameters
    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/smsCampaigns";

    // The path is appended by plain string concatenation, so the base URL's own path is kept, e.g.
    // a base ending in /v3 gives .../v3/smsCampaigns.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (nodeSettings.statusEnabled()) {
      // addQueryParameter percent-encodes the value. Parameters appear in this if-chain order;
      // with only limit 10 and offset 0 enabled, the query is ?limit=10&offset=0.
      urlBuilder.addQueryParameter("status", String.valueOf(nodeSettings.status()));
    }
    if (nodeSettings.startDateEnabled()) {
      urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
    }
    if (nodeSettings.endDateEnabled()) {
      urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
    }
    if (nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }
    if (nodeSettings.offsetEnabled()) {
      urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
    }
    if (nodeSettings.sortEnabled()) {
      urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
    }
    final HttpUrl url = urlBuilder.build();

    // http request body
    RequestBody requestBody = null;

    // http client
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The spec's interceptors go on first. The logger is added as a network interceptor, so it
    // logs the request as actually sent, including headers those interceptors add.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("api-key");
    // BODY level logs all headers and bodies; redaction masks only these two header values.
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    // http request
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    // http request method
    exec.setProgress("Sending request");
    // OkHttp rejects a request body on GET, so the body must stay null here.
    requestBuilder.method("GET", requestBody);

    // http accept header
    requestBuilder.header("accept", getResponseType());

    // prepare http request
    final Request request = requestBuilder.build();

    // execute http request
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the server answers; no cancellation check happens while waiting.
    final Response response = call.execute();

    // handle response
    if (!response.isSuccessful()) {
      // An error becomes an IOException that fails the node; status 400 with an empty body gives
      // just "Encountered HTTP status 400".
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper reads the response body; it gets the same content type that was sent in the
    // accept header.
    final var responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    // The unchanged input config object is forwarded so a downstream node can reuse the
    // connection.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException ise) {
      // Any validation detail is replaced by this generic message.
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // Built from settings alone, so downstream nodes get a column layout before anything runs.
    final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /**
   * Nothing is persisted between sessions; after reload the node must run the request again.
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

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * Single content type shared by the accept header, the mapper's table and its spec.
   */
  private String getResponseType() {
    return "application/json";
  }
}
