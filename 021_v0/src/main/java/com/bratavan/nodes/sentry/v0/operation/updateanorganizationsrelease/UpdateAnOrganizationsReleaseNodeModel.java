/*
 * Sends one HTTP PUT request that updates a release of an organization and turns the JSON response
 * into a table. configure validates the settings and derives the output table spec from the chosen
 * response mapper. execute reads the server URL and interceptors from the incoming configuration
 * spec, fills in the release path, sends the body from the settings and maps the reply. The
 * incoming configuration object is passed through unchanged on the second output, so later nodes
 * can reuse it.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class UpdateAnOrganizationsReleaseNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(UpdateAnOrganizationsReleaseNodeModel.class);
  private final UpdateAnOrganizationsReleaseNodeSettings nodeSettings =
      new UpdateAnOrganizationsReleaseNodeSettings();

  /** Constructor for the node model. */
  protected UpdateAnOrganizationsReleaseNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /** {@inheritDoc} */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
      // Without an input port, the default configuration spec supplies the server URL and
      // interceptors; otherwise the spec of the connected configuration object does.
      ConfigPortObjectSpec configPortObjectSpec;
      if (getNrInPorts() == 0) {
          configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
          configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }

      final String serverUrl = configPortObjectSpec.getUrl();

      // The placeholders are replaced by URL-encoded values; String.valueOf turns a null value
      // into the text null rather than failing.
      String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/";
    path =
        path.replace(
            "{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path =
        path.replace(
            "{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
    final HttpUrl.Builder urlBuilder =
        HttpUrl.parse(serverUrl + path)
            .newBuilder();
    final HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);
    // The request body is the JSON text from the settings, sent with the application/json media
    // type.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

      // The configuration spec adds its own interceptors to the client builder before the logging
      // interceptor is added.
      configPortObjectSpec.addInterceptors(clientBuilder);

    // Logs request and response headers and bodies at debug level with the Authorization header
    // value hidden; as a network interceptor it sees the request as actually sent.
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody);
    // The accept header and the response mapper both use getResponseType, so the mapper reads the
    // content type that was asked for.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // A blocking call that runs on the executing thread.
    final Response response = call.execute();
    // Any non-2xx status fails the node with an IOException carrying the code and, when present,
    // the response body text; a 404 with an empty body gives just Encountered HTTP status 404.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The mapper chosen in the settings converts the successful response into the output table.
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
      if (getNrInPorts() == 0) {
          return new PortObject[]{responseTable};
      }
    // The input configuration object is returned unchanged as the second output, matching the
    // second spec from configure.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  /** {@inheritDoc} */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  /** {@inheritDoc} */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  /** {@inheritDoc} */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    // Any validation failure is replaced by a generic message asking the user to configure the
    // node, so the specific reason is not shown here.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The output spec comes from the same mapper that execute uses, which keeps configure and
    // execute consistent.
    final DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());
      if (getNrInPorts() == 0) {
          return new PortObjectSpec[]{responseSpec};
      }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /** {@inheritDoc} */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  /** {@inheritDoc} */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    // Copies the stored values into the shared settings object that configure and execute read.
    nodeSettings.loadSettingsFrom(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void reset() {}

  /**
   * The single content type used for both the accept header and the response mapping.
   */
  private String getResponseType() {
    return "application/json";
  }
}
