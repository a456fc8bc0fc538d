/*
 * Sends a PUT request with a JSON body to a notification action endpoint and turns the HTTP
 * response into a data table. execute reads the server URL and interceptors from the input config
 * spec, fills the path from the stored settings, sends the request through OkHttp, and throws on a
 * non-success status. The selected ResponseMapper builds the output table, and configure asks that
 * same mapper for the matching spec. The config input is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaspikeprotectionnotificationaction;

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

class UpdateASpikeProtectionNotificationActionNodeModel extends NodeModel {
  private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateASpikeProtectionNotificationActionNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and read by execute and configure; kept apart from the
   * dialog's own copy.
   */
  private final UpdateASpikeProtectionNotificationActionNodeSettings nodeSettings;

  protected UpdateASpikeProtectionNotificationActionNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);

    nodeSettings = new UpdateASpikeProtectionNotificationActionNodeSettings();
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port there is no spec to read, so ConfigPortObjectSpec.DEFAULT provides the
    // server URL and interceptors instead.
    if (getNrInPorts() == 0) {
      // no input port is connected --> use default spec
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();

    // Both placeholders are replaced with values passed through Utils.encodeUrlPathComponent. For
    // example, slug "my-org" and action id 42 give
    // "/api/0/organizations/my-org/notifications/actions/42/", appended directly to serverUrl.
    String path = "/api/0/organizations/{organization_id_or_slug}/notifications/actions/{action_id}/";
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{action_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.actionId())));
    // HttpUrl.parse returns null when the combined string is not a valid http or https URL;
    // newBuilder then fails with a NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);
    // The stored body is sent unchanged as application/json; it was only checked against the
    // schema during configure or in the dialog.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    // A new client is built on every execution. The config spec's interceptors are added first,
    // and logging is added as a network interceptor so it sees the request as actually sent.
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    // BODY level logs headers and bodies at debug level; the Authorization header is masked so
    // credentials do not reach the log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody);

    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the server answers or the call fails with an IOException.
    Response response = call.execute();

    // Any status outside 2xx fails the node. The message holds the status and, if present, the
    // response text; a 404 with body {"detail":"x"} gives "Encountered HTTP status 404:
    // {"detail":"x"}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The number of returned objects follows the input port count, so the config output is only
    // present when a config came in.
    if (getNrInPorts() == 0) {
      // no input port is connected --> no config output
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced by one generic message, so the specific reason only shows
    // up in the dialog.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // for unknown response structure -> create default table spec
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      // no input port is connected --> no config output
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // nothing to do
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // nothing to do
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * No checks happen here, so loadValidatedSettingsFrom accepts any stored values; they are
   * checked in configure instead.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    // nothing to do
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // nothing to do
  }

  /**
   * An empty response type is passed to the mapper both for the spec and for the table.
   */
  private String getResponseType() {
    return "";
  }
}
