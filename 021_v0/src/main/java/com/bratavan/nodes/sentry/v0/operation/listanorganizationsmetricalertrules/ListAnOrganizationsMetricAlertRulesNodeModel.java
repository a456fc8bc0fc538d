/*
 * Sends one GET request that lists an organization's metric alert rules and turns the reply into a
 * table. configure validates the settings and takes the output spec from the chosen response
 * mapper. execute reads the server URL and interceptors from the incoming configuration spec,
 * builds the URL from the organization setting, sends the request and maps the response. Settings
 * come in through loadValidatedSettingsFrom and go out through saveSettingsTo; nothing else is
 * kept between runs.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmetricalertrules;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

// This class is the model for List an organization's metric alert rules nodes.
class ListAnOrganizationsMetricAlertRulesNodeModel extends NodeModel {

  /**
   * The logger instance
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsMetricAlertRulesNodeModel.class);

  private final ListAnOrganizationsMetricAlertRulesNodeSettings nodeSettings =
      new ListAnOrganizationsMetricAlertRulesNodeSettings();

  protected ListAnOrganizationsMetricAlertRulesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    // With no input port a default configuration spec is used. The factory creates exactly one
    // input port, so with that factory the cast branch is the one taken.
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    // The placeholder is replaced with the organization setting after
    // Utils.encodeUrlPathComponent. String.valueOf would turn a null setting into the text "null",
    // but configure rejects null before execution.
    String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/";
    // Replace path parameters
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // No query parameters are added, so the builder is built unchanged.
    final HttpUrl url = urlBuilder.build();
    // A GET carries no body; OkHttp's method() accepts a null body for GET and rejects a non-null
    // one.
    final RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Add interceptors
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Added as a network interceptor after the spec's own interceptors, at BODY level, so full
    // request and response bodies reach the debug log. The Authorization header value is replaced
    // by the redaction.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header and the response mapping both use getResponseType, so the requested format
    // and the parsed format stay the same.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the reply arrives; connection failures surface here as IOException.
    final Response response = call.execute();
    // Any status outside 200–299 fails the node. For example, a 404 with body X gives "Encountered
    // HTTP status 404: X", and an empty body leaves only the status.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The mapper chosen by the result format setting reads the response and builds the table
    // through exec.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    // The input configuration object is passed on unchanged, so later nodes can reuse the same
    // server and interceptors.
    return new PortObject[]{responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    // Any validation failure is replaced with one generic message asking the user to configure the
    // node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // The spec comes from the mapper alone, so downstream nodes see the columns before any request
    // is sent; it must match the table that execute returns.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {
    // Nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {
    // Nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {

    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

    // validateSettings above accepts everything, so settings load without prior checks and bad
    // values show up later in configure.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // Nothing to do, since node has no state
  }

  private String getResponseType() {
    // The single media type used both for the accept header and for response mapping.
    return "application/json";
  }
}
