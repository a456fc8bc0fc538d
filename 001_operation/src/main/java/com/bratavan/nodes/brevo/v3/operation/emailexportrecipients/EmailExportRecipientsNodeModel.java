/*
 * Runs the node by sending one POST request to the campaign's exportRecipients endpoint and
 * turning the response into a table. execute reads the server URL from the incoming config spec,
 * fills the campaign id into the path and attaches the optional JSON body. It then builds an
 * OkHttp client with the config's interceptors plus debug logging, and maps a successful response
 * through the chosen response mapper. configure checks the settings and derives the output spec
 * from the same mapper. Settings arrive through loadValidatedSettingsFrom before configure or
 * execute use them.
 */
package com.bratavan.nodes.brevo.v3.operation.emailexportrecipients;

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

class EmailExportRecipientsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(EmailExportRecipientsNodeModel.class);

  /**
   * Model-side settings, filled by loadValidatedSettingsFrom and written back by saveSettingsTo.
   */
  private final EmailExportRecipientsNodeSettings nodeSettings = new EmailExportRecipientsNodeSettings();


  protected EmailExportRecipientsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the default config spec supplies the URL and interceptors; otherwise the
    // first input's spec is used.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();

    String path = "/emailCampaigns/{campaignId}/exportRecipients";
    // The campaign id is encoded as a path segment, e.g. campaignId 42 gives
    // "/emailCampaigns/42/exportRecipients", which is appended to the server URL.
    path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.campaignId())));

    // HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
    // newBuilder then throws.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();

    // OkHttp requires a body for POST, so an empty one with no media type is sent when the body
    // option is off.
    RequestBody requestBody = RequestBody.create(new byte[0], null);

    if (this.nodeSettings.bodyEnabled()) {
      requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
    }

    // Creates client
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config's interceptors are added before the logging network interceptor.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // BODY level logs the headers and bodies of requests and responses at debug level; the api-key
    // header's value is redacted in those logs.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // Any status outside 200 to 299 fails the node with an IOException holding the code and, when
    // non-empty, the response body text appended after ": ", e.g. "Encountered HTTP status 404".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper chosen by resultFormat reads the response into a table; getResponseMapper throws
    // if the stored identifier matches no mapper.
    final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      // The input config object is passed through unchanged as the second output, so it can feed
      // later nodes.
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      this.nodeSettings.validateSettings();
    } catch (final InvalidSettingsException exception) {
      // Any validation failure is replaced by a generic message asking the user to configure the
      // node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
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
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    this.nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Accepts any settings; loading falls back to defaults for missing keys.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {

  }

  /**
   * Passed unchanged to the mapper in both configure and execute.
   */
  private String getResponseType() {
    return "";
  }

}
