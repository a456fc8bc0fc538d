/*
 * Executes one HTTP GET for a single release file of an organization and turns the response into a
 * table. Execute takes the server URL and client interceptors from the incoming configuration
 * spec. It fills the path template with the configured identifiers, optionally adds the download
 * query parameter, and sends the request through OkHttp with debug logging. Non-success statuses
 * become an IOException; successful bodies are mapped by the selected response mapper. Configure
 * validates the settings and derives the output spec from that same mapper, so the spec matches
 * what execute produces.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationreleasesfile;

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

class RetrieveAnOrganizationReleasesFileNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAnOrganizationReleasesFileNodeModel.class);

  private final RetrieveAnOrganizationReleasesFileNodeSettings nodeSettings;

  protected RetrieveAnOrganizationReleasesFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new RetrieveAnOrganizationReleasesFileNodeSettings();
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    // Create configuration
    final ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the default configuration is used; otherwise the spec of the connected
    // configuration port supplies the URL and interceptors.
    if (getNrInPorts() == 0){
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    }
    else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();

    // Build url
    String path =
        "/api/0/organizations/{organization_id_or_slug}/releases/{version}/files/{file_id}/";
    // Each placeholder is replaced with the encoded setting. For example, org "acme", version
    // "1.2.0" and file id "42" give /api/0/organizations/acme/releases/1.2.0/files/42/ when
    // encoding leaves them unchanged.
    path = path
        .replace("{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path
        .replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
    path = path
        .replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // The parameter is added only when enabled. For example, enabled with download unchecked
    // appends ?download=false; disabled appends nothing.
    if (nodeSettings.downloadEnabled()) {
      urlBuilder.addQueryParameter("download", String.valueOf(nodeSettings.download()));
    }
    final HttpUrl url = urlBuilder.build();

    // Create request body
    final RequestBody requestBody = null;

    // Create client
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors supplied by the configuration are added before the logging interceptor is
    // registered.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
      LOGGER.debug(logMessage);
    });
    // BODY level logs headers and bodies at debug level. The Authorization header value is
    // redacted in that output.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor, it sees the request as actually sent, including headers added by
    // earlier interceptors.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    // Create request
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // GET carries no body, hence the null request body.
    requestBuilder.method("GET", requestBody);
    // The same media type is later passed to the mapper, so the accept header and the mapping
    // agree.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();

    // Send request and receive response
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the response arrives.
    final Response response = call.execute();

    // Check response
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      // The error body is appended when present. For example, a 404 with body {"detail":"Not
      // found"} gives "Encountered HTTP status 404: {"detail":"Not found"}".
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // Map response
    final BufferedDataTable responseTable = nodeSettings //
        .getResponseMapper() //
        .getTable(exec, response, getResponseType());

    // The output array must match the declared ports. The input configuration is forwarded
    // unchanged as the second output.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced by one generic message telling the user to configure the
    // node.
    try {
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // Uses the same mapper and response type as execute, so downstream nodes see the spec before
    // execution.
    final DataTableSpec responseSpec = nodeSettings //
        .getResponseMapper()//
        .getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  /**
   * No internals are kept; nothing survives between executions except settings.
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
   * Fixed media type, shared by configure and execute.
   */
  private String getResponseType() {
    return "application/json"; 
  }
}
