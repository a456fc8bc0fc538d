/*
 * Sends one GET request to the ecommerce/attribution/metrics endpoint and turns the JSON response
 * into a table. execute builds the URL from the config spec's base URL and adds each optional
 * query parameter only when its enable flag is set. It then runs the request through an OkHttp
 * client with the config's interceptors and body-level debug logging, and fails on a non-success
 * status. The mapper chosen in the settings converts the response. configure validates the same
 * settings and returns the mapper's spec, keeping the output order: the table first, then the
 * input config passed on.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionmetrics;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the node model of the
 * "getEcommerceAttributionMetrics" node.
 */
class GetEcommerceAttributionMetricsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEcommerceAttributionMetricsNodeModel.class);

  private final GetEcommerceAttributionMetricsNodeSettings nodeSettings = new GetEcommerceAttributionMetricsNodeSettings();

  protected GetEcommerceAttributionMetricsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    // Without an input port the default config spec is used; with one, the port's spec supplies
    // the base URL and the interceptors.
    final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/ecommerce/attribution/metrics";
    // HttpUrl.parse returns null unless serverUrl plus path forms a valid http or https URL, so
    // the spec's URL must be absolute.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // A parameter goes into the URL only when its checkbox was saved as enabled. Disabled values,
    // though kept in the settings, are left out.
    if (nodeSettings.periodFromEnabled()) {
      urlBuilder.addQueryParameter("periodFrom", String.valueOf(nodeSettings.periodFrom()));
    }
    if (nodeSettings.periodToEnabled()) {
      urlBuilder.addQueryParameter("periodTo", String.valueOf(nodeSettings.periodTo()));
    }
    // The array is sent as one repeated parameter. Ids 12 and 34 give emailCampaignId[] twice,
    // once with each value, and an empty array adds nothing.
    if (nodeSettings.emailCampaignIdEnabled()) {
      Arrays.stream(nodeSettings.emailCampaignId())
        .forEach(v -> urlBuilder.addQueryParameter("emailCampaignId[]", v));
    }

    final HttpUrl url = urlBuilder.build();
    // A GET carries no body, and OkHttp's method() rejects a non-null body for GET.
    RequestBody requestBody = null;
    
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    // Added after the config's interceptors, so the logged request already includes what they add;
    // the api-key header is masked in the log.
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
    // Blocks until the response arrives; connection failures surface here as an IOException.
    final Response response = call.execute();

    // On failure the body is appended to the message. A 400 with a non-empty body gives
    // "Encountered HTTP status 400: " followed by that body; an empty body leaves just the status.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper reads the response into a table, using the same content type that was sent as the
    // accept header.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      // The specific validation message is dropped in favour of one generic prompt to configure
      // the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec comes from the mapper alone, so configure needs no network access.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Incoming settings are not checked here; validation happens when the dialog saves and again in
   * configure.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }
  
  /**
   * One source for both the accept header and the content type the mapper receives.
   */
  private String getResponseType() {
		return "application/json";
  }

}
