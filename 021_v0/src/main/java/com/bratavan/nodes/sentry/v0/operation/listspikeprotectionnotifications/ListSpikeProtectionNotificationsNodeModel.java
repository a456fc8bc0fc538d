/*
 * Runs one HTTP GET against the notifications actions endpoint and turns the JSON response into a
 * KNIME table. execute reads the server URL and client interceptors from the input configuration
 * spec, fills in the organization path segment, and adds the query parameters whose flags are
 * enabled. A non-success status is raised as an IOException. configure requires valid settings and
 * derives the output table spec from the same response mapper that execute uses, so the two agree.
 */
package com.bratavan.nodes.sentry.v0.operation.listspikeprotectionnotifications;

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

/**
 * This is the model implementation of ListSpikeProtectionNotifications.
 */
class ListSpikeProtectionNotificationsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(ListSpikeProtectionNotificationsNodeModel.class);

  /**
   * Filled only through loadValidatedSettingsFrom; execute and configure read whatever was last
   * loaded.
   */
  private final ListSpikeProtectionNotificationsNodeSettings nodeSettings = new ListSpikeProtectionNotificationsNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected ListSpikeProtectionNotificationsNodeModel(final PortType[] inPorts,
      final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /** {@inheritDoc} */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // With no input port, the default configuration spec supplies the server URL and interceptors.
    final ConfigPortObjectSpec configPortObjectSpec =
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/0/organizations/{organization_id_or_slug}/notifications/actions/";
    // String.valueOf turns a null value into the text "null", and the segment is percent-encoded
    // before substitution.
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    // HttpUrl.parse returns null when the combined string is not a valid http or https URL, and
    // newBuilder then throws a NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (nodeSettings.projectEnabled()) {
      // Adds one parameter per array element; for example, ["a", "b"] produces
      // project=a&project=b, and an empty array adds none.
      Arrays.stream(nodeSettings.project())
          .forEach(value -> urlBuilder.addQueryParameter("project", value));
    }
    if (nodeSettings.projectIdOrSlugEnabled()) {
      Arrays.stream(nodeSettings.projectIdOrSlug())
          .forEach(value -> urlBuilder.addQueryParameter("project_id_or_slug", value));
    }
    if (nodeSettings.triggerTypeEnabled()) {
      // A null trigger type is still sent, as the text "null", when its flag is on.
      urlBuilder.addQueryParameter("triggerType", String.valueOf(nodeSettings.triggerType()));
    }
    final HttpUrl url = urlBuilder.build();
    // The body stays null because GET requests carry no body in OkHttp.
    RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the configuration are added before the logging interceptor, and the
    // logging one is registered as a network interceptor.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // Full request and response bodies go to the debug log, while the Authorization header value
    // is hidden.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // Any status outside 200–299 fails the node, and the response body is appended to the message
    // when it is non-empty.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The mapper reads the response body into a table, using the same content type that was sent
    // in the accept header.
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    // The input configuration object is passed through unchanged on the second output.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  /** {@inheritDoc} */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    // Any validation message is replaced with a generic prompt, so the missing field is not named
    // at this stage.
    try {
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    final DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    // Delegates to the settings object, which writes every value under its fixed key.
    nodeSettings.saveSettingsTo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  /** {@inheritDoc} */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void reset() {}

  /**
   * A fixed JSON media type, used both for the accept header and for mapping the response.
   */
  private String getResponseType() {
    return "application/json";
  }
}
