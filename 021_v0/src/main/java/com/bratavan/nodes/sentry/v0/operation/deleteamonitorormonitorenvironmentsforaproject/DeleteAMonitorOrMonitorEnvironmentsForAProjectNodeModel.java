/*
 * Runs a single HTTP DELETE against a monitor path and turns the response into a table. The base
 * URL and client interceptors come from the config port's spec. The three path segments and the
 * optional environment query parameters come from the model's settings. configure checks the
 * settings and announces the output specs. execute builds the URL, sends the request, throws on
 * non-success status, and hands the response to the selected ResponseMapper. Both methods pass the
 * input config through to the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironmentsforaproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and read by both configure and execute.
   */
  private final DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings nodeSettings = new DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings();

  protected DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel(PortType[] inPorts,
      PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // The factory creates this model with one input port, so the DEFAULT branch runs only for a
    // model built with no inputs.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/monitors/{monitor_id_or_slug}/";
    // Each placeholder is replaced by its encoded value. For example, organization "acme", project
    // "web" and monitor "nightly" give /api/0/projects/acme/web/monitors/nightly/.
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{project_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    path = path.replace("{monitor_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));
    // HttpUrl.parse returns null for an unparsable base URL, and newBuilder would then throw a
    // NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // Each array entry becomes its own environment parameter. For example, {"prod", "staging"}
    // yields ?environment=prod&environment=staging. When the checkbox is off, no parameter is
    // added.
    if (nodeSettings.environmentEnabled()) {
      Arrays.stream(nodeSettings.environment()).forEach(
          value -> urlBuilder.addQueryParameter("environment", value));
    }
    final HttpUrl url = urlBuilder.build();
    // DELETE is sent without a body, which OkHttp accepts as null.
    final RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // The logger is added as a network interceptor at BODY level. It records headers and bodies of
    // the request as sent to the debug log.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("DELETE", requestBody);
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // This call blocks until the response arrives. Network failures surface as IOException.
    final Response response = call.execute();
    if (!response.isSuccessful()) {
      // A 404 with body {"detail":"x"} gives the message "Encountered HTTP status 404:
      // {"detail":"x"}". An empty body leaves only the status.
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The same empty response type is passed here and in configure, so the executed table matches
    // the announced spec.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
        getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any specific message, such as a missing monitor field, is replaced by one generic prompt
      // to configure the node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The spec is derived before execution so downstream nodes can configure against it.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  /**
   * The empty type is used in both configure and execute. Changing it in one place only would make
   * the spec and the table disagree.
   */
  private String getResponseType() {
    return "";
  }
}
