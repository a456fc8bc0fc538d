/*
 * Runs a single HTTP GET for one organization member and turns the JSON reply into a table. The
 * server URL and extra request interceptors come from the configuration spec on input port 0. The
 * two path values and the result format come from the settings object, which the framework fills
 * through loadValidatedSettingsFrom. configure validates those settings and predicts the output
 * spec from the chosen mapper; execute builds the URL, sends the request, fails on a non-success
 * status and lets the same mapper build the table. Results are returned as the table first, then
 * the input configuration passed through.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationmember;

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

class RetrieveAnOrganizationMemberNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(RetrieveAnOrganizationMemberNodeModel.class);

  private final RetrieveAnOrganizationMemberNodeSettings nodeSettings;

  protected RetrieveAnOrganizationMemberNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    this.nodeSettings = new RetrieveAnOrganizationMemberNodeSettings();
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
      final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the built-in default configuration is used; with one, that port's spec
    // supplies the server URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/";
    // Each placeholder is replaced by the URL-encoded setting, so for organization X and member Y
    // the path becomes /api/0/organizations/<encoded X>/members/<encoded Y>/, which is then
    // appended to the server URL.
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
    // HttpUrl.parse returns null when the joined text is not a valid http or https URL, and in
    // that case the newBuilder call fails with a NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();

    // OkHttp requires a GET request to carry no body, so null is passed to method().
    final RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the configuration are added first. The logging interceptor is then added
    // as a network interceptor, so it sees the request as sent. It logs at BODY level to debug,
    // with the Authorization header value hidden.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    final String method = "GET";
    requestBuilder.method(method, requestBody);
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    @SuppressWarnings("resource")
    final Response response = call.execute();

    // For any status outside 200–299 the body text is read and appended to the message; for
    // example, a 404 with body X gives "Encountered HTTP status 404: X", and the node then fails
    // with that IOException.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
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
    } catch (final InvalidSettingsException e) {
      // The detailed message from validateSettings is replaced by one generic hint, so the user
      // sees the same text whichever field is blank.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The spec comes from the same mapper and media type that execute uses, so the predicted
    // columns match the table actually produced.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Accepts any settings; the checks happen in configure instead.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * Serves both as the accept header and as the media type the mapper is given when building the
   * spec and the table.
   */
  private String getResponseType() {
    return "application/json";
  }
}
