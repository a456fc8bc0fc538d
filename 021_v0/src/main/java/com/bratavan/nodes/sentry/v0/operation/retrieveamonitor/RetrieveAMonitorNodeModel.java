/*
 * Performs one HTTP GET for a single monitor and turns the reply into a table. configure validates
 * the settings and predicts the output specs. execute builds the URL from three parts: the server
 * address in the input configuration, the encoded path identifiers and the optional environment
 * filters. It sends the request through a client carrying the configuration's interceptors and
 * hands a successful response to the selected ResponseMapper. The incoming configuration object is
 * returned unchanged on the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitor;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class RetrieveAMonitorNodeModel extends NodeModel {
  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAMonitorNodeModel.class);
  private final RetrieveAMonitorNodeSettings nodeSettings = new RetrieveAMonitorNodeSettings();

  protected RetrieveAMonitorNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the built-in default configuration supplies the server URL and
    // interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    var serverUrl = configPortObjectSpec.getUrl();
    // Placeholders are replaced as plain text. String.valueOf would turn a null setting into the
    // text null, but configure rejects null identifiers.
    var path = "/api/0/organizations/{organization_id_or_slug}/monitors/{monitor_id_or_slug}/";
    path =
        path.replace(
            "{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path =
        path.replace(
            "{monitor_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));

    // If the combined text does not parse, HttpUrl.parse returns null and newBuilder throws a
    // NullPointerException.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // Each value becomes its own repeated parameter; for example, prod and staging give
    // ?environment=prod&environment=staging. With the checkbox off, stored values are ignored.
    if (nodeSettings.environmentEnabled()) {
      Arrays.stream(nodeSettings.environment())
          .forEach(value -> urlBuilder.addQueryParameter("environment", value));
    }

    HttpUrl url = urlBuilder.build();

    RequestBody requestBody = null;

    var clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Added as a network interceptor after the configuration's interceptors. It logs full bodies
    // at debug level but hides the Authorization header value.
    var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    var client = clientBuilder.build();
    var requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // The body stays null, as OkHttp requires for GET.
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    var request = requestBuilder.build();
    var call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // A status outside 200–299 becomes an IOException carrying the code and any body text, for
    // example "Encountered HTTP status 404: " followed by the body.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }

      throw new IOException(message);
    }
    // The mapper chosen in the settings converts the response. The accept type is passed so it
    // knows how to read the content.
    final var responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    // Passing the input through lets downstream nodes reuse the same connection configuration.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Any specific validation message is replaced by this generic prompt. The exact missing
      // field is reported only by the dialog.
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }
    // The spec comes from the mapper alone, so the column layout is known before execution.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // NOOP
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // NOOP
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Nothing is checked here: configure and the dialog's save enforce the required values.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // NOOP
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // NOOP
  }

  /**
   * Used both as the accept header and to tell the mapper how to read the body and build the spec.
   */
  private String getResponseType() {
    return "application/json";
  }
}
