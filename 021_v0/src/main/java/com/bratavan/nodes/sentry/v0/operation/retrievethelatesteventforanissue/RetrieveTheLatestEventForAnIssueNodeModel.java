/*
 * Sends one HTTP GET to the configured server to fetch the latest event of an issue, and turns the
 * response into a KNIME table. The base URL and extra client interceptors come from the
 * configuration port's spec. The organization and issue identifiers come from the settings, which
 * the framework fills through loadValidatedSettingsFrom. configure checks those settings and
 * derives the output spec from the chosen response mapper. execute builds the URL and sends the
 * request with an OkHttp client. It fails on a non-success status, then lets the same mapper build
 * the table.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievethelatesteventforanissue;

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
 * This is the model implementation of RetrieveTheLatestEventForAnIssue.
 * Most recent event for an issue
 *
 */
class RetrieveTheLatestEventForAnIssueNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(RetrieveTheLatestEventForAnIssueNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom, read by configure and execute, and written back by
   * saveSettingsTo.
   */
  private final RetrieveTheLatestEventForAnIssueNodeSettings nodeSettings =
      new RetrieveTheLatestEventForAnIssueNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected RetrieveTheLatestEventForAnIssueNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(
      final PortObject[] inObjects,
      final ExecutionContext exec
  ) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port a default connection spec is used; otherwise the incoming object's
    // spec supplies the base URL and interceptors.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();

    // Each placeholder is replaced by an encoded value; String.valueOf turns a null setting into
    // the text "null" instead of failing here. Example: slug org1 and issue 42 give
    // /api/0/organizations/org1/issues/42/events/latest/.
    String path =
        "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/events/latest/";
    path = path.replace(
        "{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(
            String.valueOf(nodeSettings.organizationIdOrSlug())));

    path = path.replace(
        "{issue_id}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));

    // The path already starts with a slash, so a server URL ending in a slash yields a double
    // slash.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();
    // OkHttp rejects a non-null body for GET, so the body must stay null.
    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    // At BODY level the full request and response, headers and bodies, go to the debug log. As a
    // network interceptor it sees the headers actually sent on the wire.
    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method(
        "GET",
        requestBody);
    // The Accept header asks for the same content type that is later passed to the mapper.
    requestBuilder.header(
        "accept",
        getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // A failed status raises an IOException with the code and, when non-empty, the body text, for
    // example "Encountered HTTP status 404: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message = message + ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper selected by resultFormat reads the response into the output table, using the same
    // content type as the request.
    BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The length of the output array follows the number of inputs, matching the spec array built
    // in configure.
    if (this.getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any specific validation message is replaced by one general prompt to configure the node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The output spec is known before execution because it depends only on the chosen mapper and
    // the fixed JSON type.
    DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir,
                               final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir,
                               final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  private String getResponseType() {
    return "application/json";
  }
}
