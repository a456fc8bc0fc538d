/*
 * Sends a single GET request to the server named by the incoming configuration and turns the JSON
 * reply into a KNIME table. execute reads the base URL and interceptors from the config port's
 * spec and substitutes the encoded organization into the path. It appends query parameters only
 * for options whose enabled flag is set, runs the call synchronously and hands the response to the
 * mapper chosen in the settings. configure validates the settings and predicts the output spec
 * from that same mapper, so the predicted spec and the executed table come from one source. The
 * input config object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsavailableintegrations;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class ListAnOrganizationsAvailableIntegrationsNodeModel
    extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsAvailableIntegrationsNodeModel.class);

  /**
   * The framework fills this through loadValidatedSettingsFrom before configure or execute run.
   */
  private final ListAnOrganizationsAvailableIntegrationsNodeSettings nodeSettings = new ListAnOrganizationsAvailableIntegrationsNodeSettings();

  protected ListAnOrganizationsAvailableIntegrationsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, a default config is used and only the table is returned. The factory in
    // this package always creates one input port, so the else branch is the one taken.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    var serverUrl = configPortObjectSpec.getUrl();

    String path = "/api/0/organizations/{organization_id_or_slug}/integrations/";
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

    // The base URL and path are joined as plain text, so the path's leading slash is what
    // separates it from the server address.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    if (nodeSettings.providerKeyEnabled()) {
      urlBuilder.addQueryParameter("providerKey", String.valueOf(nodeSettings.providerKey()));
    }

    if (nodeSettings.featuresEnabled()) {
      // Each array entry becomes its own repeated parameter. For example, features ["a","b"] gives
      // features=a&features=b, while an empty array adds nothing.
      Arrays.stream(nodeSettings.features()).forEach(value -> urlBuilder.addQueryParameter("features", value));
    }

    if (nodeSettings.includeConfigEnabled()) {
      // Sends the literal text true or false.
      urlBuilder.addQueryParameter("includeConfig", String.valueOf(nodeSettings.includeConfig()));
    }

    var url = urlBuilder.build();

    RequestBody requestBody = null;

    var clientBuilder = new OkHttpClient().newBuilder();
    // The config spec's interceptors are added to the builder before the logging interceptor is
    // attached.
    configPortObjectSpec.addInterceptors(clientBuilder);

    // Logs full request and response bodies at debug level through the node logger, with the value
    // of the Authorization header redacted.
    var loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    var client = clientBuilder.build();

    var requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    // A GET request carries no body, so the body passed here is null.
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());

    var request = requestBuilder.build();

    var call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the reply arrives. Network failures propagate as exceptions and fail the node.
    var response = call.execute();

    // On a non-2xx status, the code and any body text go into the message, for example
    // "Encountered HTTP status 404: " followed by the server's reply.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }

  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    // Any validation failure is replaced by one generic message, so an unconfigured node shows a
    // single prompt asking to be configured.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException ex) {
      throw new InvalidSettingsException("Missing configuration " + '\u2013' + " please configure the node.");
    }

    // The spec comes from the same mapper and response type that execute uses, so downstream nodes
    // see the columns before the request is run.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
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
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  /**
   * Used both as the accept header and as the format argument to the mapper, in configure as well
   * as execute.
   */
  private String getResponseType() {
    return "application/json";
  }
}
