/*
 * Sends a single GET request to the organization audit-log path on the configured server and turns
 * the response into an output table through the selected response mapper. The server URL and any
 * interceptors come from a config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. Query parameters are taken only from
 * settings whose enable flag is set. configure checks the settings and predicts the output spec
 * with the same mapper, and when an input port exists its object or spec is passed through as a
 * second output.
 */
package com.bratavan.nodes.openai.v1.operation.listauditlogs;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class ListAuditLogsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAuditLogsNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and read by configure and execute.
   */
  private final ListAuditLogsNodeSettings nodeSettings = new ListAuditLogsNodeSettings();

  /**
   * The port layout is supplied by the caller; the code below expects either no inputs or a config
   * port at index 0.
   */
  protected ListAuditLogsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final var configPortObjectSpec = (getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec());

    final var serverUrl = configPortObjectSpec.getUrl();
    final var path = "/organization/audit_logs";

    // The request URL is the server URL with the fixed path appended as plain text, so a server
    // URL ending in "/v1" gives "/v1/organization/audit_logs".
    final var urlBuilder = (HttpUrl.parse(serverUrl + path)).newBuilder();
    // A disabled parameter is left out of the URL entirely rather than sent empty.
    if (nodeSettings.effectiveAtEnabled()) {
      urlBuilder.addQueryParameter("effective_at", String.valueOf(nodeSettings.effectiveAt()));
    }
    if (nodeSettings.projectIdsEnabled()) {
      // List parameters repeat the same name once per element, so two project ids give two
      // project_ids[] entries, and an empty list adds none.
      Arrays.stream(nodeSettings.projectIds()).forEach(value -> urlBuilder.addQueryParameter("project_ids[]", value));
    }
    if (nodeSettings.eventTypesEnabled()) {
      Arrays.stream(nodeSettings.eventTypes()).forEach(value -> urlBuilder.addQueryParameter("event_types[]", value));
    }
    if (nodeSettings.actorIdsEnabled()) {
      Arrays.stream(nodeSettings.actorIds()).forEach(value -> urlBuilder.addQueryParameter("actor_ids[]", value));
    }
    if (nodeSettings.actorEmailsEnabled()) {
      Arrays.stream(nodeSettings.actorEmails()).forEach(value -> urlBuilder.addQueryParameter("actor_emails[]", value));
    }
    if (nodeSettings.resourceIdsEnabled()) {
      Arrays.stream(nodeSettings.resourceIds()).forEach(value -> urlBuilder.addQueryParameter("resource_ids[]", value));
    }
    if (nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }
    if (nodeSettings.afterEnabled()) {
      urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
    }
    if (nodeSettings.beforeEnabled()) {
      urlBuilder.addQueryParameter("before", String.valueOf(nodeSettings.before()));
    }
    final var url = urlBuilder.build();

    // A GET has no body. OkHttp rejects a non-null body for GET, so null is passed to method().
    RequestBody requestBody = null;
    final var clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its interceptors to the builder before the logging interceptor is
    // added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // BODY level writes request and response headers and bodies to the debug log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final var client = clientBuilder.build();
    final var requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // Asks for the same media type that the mapper is later given to parse.
    requestBuilder.header("accept", getResponseType());
    final var request = requestBuilder.build();
    final var call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the response arrives; network failures surface as IOException from this call.
    final var response = call.execute();
    // Any non-2xx status fails the node. For example, a 401 with a JSON body gives "Encountered
    // HTTP status 401: " followed by that body, and an empty body leaves just the status.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      final var bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // With an input port, the config object is passed through unchanged as the second output.
    return (getNrInPorts() == 0 ? new PortObject[] {responseTable} : new PortObject[] {responseTable, inObjects[0]});
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // The specific validation message is replaced by a generic prompt to configure the node.
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The same mapper and media type as in execute, so the predicted spec matches the table that
    // execute produces.
    final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    return (getNrInPorts() == 0 ? new PortObjectSpec[] {responseSpec} : new PortObjectSpec[] {responseSpec, inSpecs[0]});
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // there are no internals to load
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // there are no internals to save
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // settings are checked in #configure instead
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // there is nothing to reset
  }

  /**
   * A fixed media type, used both for the accept header and for the mapper's spec and table.
   */
  private String getResponseType() {
    return "application/json";
  }
}
