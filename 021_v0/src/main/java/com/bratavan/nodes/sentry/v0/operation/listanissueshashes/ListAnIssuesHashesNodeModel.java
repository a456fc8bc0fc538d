/*
 * Sends one GET request to an issue's hashes endpoint and turns the response into a table.
 * configure checks the settings and derives the output spec from the chosen response mapper.
 * execute takes the server URL and interceptors from the incoming configuration, fills the encoded
 * path segments, optionally adds a cursor, logs traffic at BODY level, and hands the response to
 * the mapper. The incoming configuration object is passed on unchanged as the second output.
 * Settings are kept only in a private settings object that loadValidatedSettingsFrom fills, and no
 * internals are persisted.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissueshashes;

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
 * This <code>NodeModel</code> for the "ListAnIssuesHashesNode" – List a Issues Hashes.
 */
class ListAnIssuesHashesNodeModel extends NodeModel {
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnIssuesHashesNodeModel.class);

  private final ListAnIssuesHashesNodeSettings nodeSettings = new ListAnIssuesHashesNodeSettings();

  protected ListAnIssuesHashesNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }


  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port, DEFAULT supplies the server URL and interceptors; the factory shown
    // creates one input port, so the else branch applies there.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();

    String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/hashes/";
    // String.valueOf would turn null into the text "null", but configure has already rejected null
    // or empty values. Example: org "acme" and issue "42" give
    // /api/0/organizations/acme/issues/42/hashes/.
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{issue_id}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));
    // The path is appended directly to the server URL, so that URL supplies scheme, host and any
    // base path.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (nodeSettings.cursorEnabled()) {
      // The cursor is added only while the checkbox is set; OkHttp encodes the value, giving for
      // example ...hashes/?cursor=abc.
      urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
    }
    HttpUrl url = urlBuilder.build();

    // OkHttp's Request.Builder.method rejects a non-null body for GET, so the body must stay null.
    RequestBody requestBody = null;
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the configuration are added first as application interceptors. The logging
    // interceptor is added after them as a network interceptor, so it sees the request as sent,
    // including headers those interceptors add.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The same media type is later passed to the mapper, so the accept header and the table
    // conversion agree.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any non-2xx status stops the node. Example message: "Encountered HTTP status 404: " followed
    // by the response body when that body is not empty.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The number of outputs here must match the spec array that configure returns for the same
    // port count.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Replaces the specific validation message with a general prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // Looking up the mapper throws NoSuchElementException when the stored identifier matches no
    // mapper, so configure fails before execute can run.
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
  protected void reset() {}


  /**
   * A single fixed media type, used both for the accept header and for choosing the mapper's table
   * layout.
   */
  private String getResponseType() {
    return "application/json";
  }

}
