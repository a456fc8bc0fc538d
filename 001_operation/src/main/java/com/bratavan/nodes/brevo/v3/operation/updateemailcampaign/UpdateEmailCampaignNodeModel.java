/*
 * Sends one HTTP PUT to /emailCampaigns/{campaignId} on the server named by the config spec, with
 * the configured JSON text as the request body, and turns the response into a data table.
 * configure only checks the settings and reports output specs. execute builds an OkHttp client
 * from the config spec's interceptors plus a debug logger, runs the call synchronously, throws
 * IOException on a non-success status, and otherwise passes the response to the selected response
 * mapper. When there is an input port, its config object is passed on unchanged as a second
 * output. Settings are written by loadValidatedSettingsFrom and read by both configure and
 * execute.
 */
package com.bratavan.nodes.brevo.v3.operation.updateemailcampaign;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * Node model for the "Update Email Campaign" node.
 */
class UpdateEmailCampaignNodeModel extends NodeModel {

  private final static NodeLogger LOGGER = NodeLogger.getLogger(UpdateEmailCampaignNodeModel.class);

  /**
   * Holds the settings last loaded by the framework; configure and execute both read from this
   * instance.
   */
  private final UpdateEmailCampaignNodeSettings nodeSettings = new UpdateEmailCampaignNodeSettings();

  @SuppressWarnings("javadoc")
  protected UpdateEmailCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /** {@inheritDoc} */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // With zero input ports the default config spec is used; otherwise the spec of the first input
    // object supplies URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/emailCampaigns/{campaignId}"; //$NON-NLS-1$
    // The id is percent-encoded as a single path segment; for example, campaign id 42 yields
    // "/emailCampaigns/42", which is appended directly to the server URL.
    path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId()))); //$NON-NLS-1$
    // HttpUrl.parse returns null for a URL it cannot parse, so a malformed server URL fails here
    // with a NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();
    RequestBody requestBody = RequestBody.create(new byte[0], null);
    // The body text is sent verbatim with media type application/json and is not checked locally.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json")); //$NON-NLS-1$
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec's interceptors go on the builder before the logging interceptor is added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
    // At BODY level, full request and response bodies are logged at debug level, but the value of
    // the api-key header is redacted.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody); //$NON-NLS-1$
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the server responds; connection failures surface as IOException.
    Response response = call.execute();
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code(); //$NON-NLS-1$
      // The error body becomes part of the message; for example, status 404 with body {"code":"x"}
      // yields "Encountered HTTP status 404: {\"code\":\"x\"}".
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString; //$NON-NLS-1$
      }
      throw new IOException(message);
    }
    // The mapper chosen by resultFormat reads the successful response and builds the output table.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      // The incoming config object is forwarded unchanged so downstream nodes can reuse the same
      // connection settings.
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  /**
   * Returns the type for the outport spec of the response; always empty for this node.
   *
   * @return String
   */
  private String getResponseType() {
    // The same value goes to getSpec in configure and getTable in execute, so the declared spec
    // and the produced table are derived alike.
    String responseType = ""; //$NON-NLS-1$
    return responseType;
  }

  /** {@inheritDoc} */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced by a generic prompt to configure the node; the original
      // message is dropped.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // getResponseMapper throws if the stored identifier matches none of the mappers, so configure
    // fails for an unknown result format.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /** {@inheritDoc} */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /** {@inheritDoc} */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  /** {@inheritDoc} */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // validateSettings accepts everything, so values are taken as loaded and checked only later in
    // configure.
    nodeSettings.loadSettingsFrom(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void reset() {
  }
}
