/*
 * Lists a release's deploys by sending one GET request. The URL is built from the server URL of
 * the incoming configuration plus the organization and version settings, and the response is
 * turned into a table by the selected mapper. configure validates the settings and asks the same
 * mapper for the output table spec, so both stages rely on what loadValidatedSettingsFrom loaded.
 * The incoming configuration object is returned unchanged as the second output. Nothing beyond
 * settings is kept, so reset and the internals methods have no work.
 */
package com.bratavan.nodes.sentry.v0.operation.listareleasesdeploys;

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

/**
 * This is the model implementation of ListAReleasesDeploys. Returns a list of deploys based on the
 * organization and version
 *
 */
class ListAReleasesDeploysNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAReleasesDeploysNodeModel.class);

  private final ListAReleasesDeploysNodeSettings nodeSettings = new ListAReleasesDeploysNodeSettings();

  protected ListAReleasesDeploysNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // With no input port the default configuration spec is used; otherwise the spec of the
    // connected configuration object supplies the server URL and interceptors.
    final ConfigPortObjectSpec configPortObjectSpec =
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
    final String serverUrl = configPortObjectSpec.getUrl();

    String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/deploys/";
    // Each placeholder is replaced with the setting after Utils.encodeUrlPathComponent. For
    // example, organization "acme" and version "1.0" give
    // /api/0/organizations/acme/releases/1.0/deploys/.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings
        .organizationIdOrSlug())));
    path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

    // Server URL and path are joined by plain string concatenation with no separator added.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();
    // A GET request carries no body, so this stays null.
    RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The configuration's interceptors are added to the builder before the logging interceptor.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    // BODY level logs headers and bodies through LOGGER.debug; the Authorization header value is
    // redacted in those logs.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header and the mapper both use getResponseType, so the requested and parsed
    // formats agree.
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // execute blocks until the response arrives; network failures surface as IOException.
    final Response response = call.execute();

    // isSuccessful covers codes 200 to 299. Any other code fails the node with the status and any
    // body text, e.g. "Encountered HTTP status 404: " followed by the body.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper is chosen by the resultFormat identifier and reads the response into a table
    // using the execution context.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    return new PortObject[]{responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      // Any specific validation message is replaced by one generic message asking the user to
      // configure the node.
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // Taking the spec from the same mapper lets downstream nodes see the output columns before
    // execution.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    // The second output spec is the input spec as is, matching the pass-through object returned by
    // execute.
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // not stored in the model.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // not stored in the model.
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
    // nothing to validate here
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // not used.
  }

  /**
   * Always JSON; used both for the accept header and for the mapper's spec and table.
   */
  private String getResponseType() {
    return "application/json";
  }

}
