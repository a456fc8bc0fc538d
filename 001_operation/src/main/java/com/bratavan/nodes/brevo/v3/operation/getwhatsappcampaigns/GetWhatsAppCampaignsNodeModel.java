/*
 * Runs one HTTP GET against the configured server's /whatsappCampaigns path and turns the JSON
 * response into a table. The server address and client interceptors come from the configuration
 * object on the input port, and each query parameter is added only when its Enabled flag is set.
 * configure validates the settings and predicts the table spec through the chosen response mapper.
 * execute builds the OkHttp client, sends the request, fails on a non-success status and hands the
 * response to the same mapper. The input configuration is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaigns;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetWhatsAppCampaigns.
 */
class GetWhatsAppCampaignsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(GetWhatsAppCampaignsNodeModel.class);
  
  /**
   * Filled by loadValidatedSettingsFrom and written out by saveSettingsTo; configure and execute
   * read from it.
   */
  private final GetWhatsAppCampaignsNodeSettings nodeSettings = new GetWhatsAppCampaignsNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected GetWhatsAppCampaignsNodeModel(final PortType[] inPorts,
      final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
      final ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the built-in default configuration supplies the server URL and
    // interceptors, and only the table is returned.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    // Build URL and query parameters.
    String serverUrl = configPortObjectSpec.getUrl();
    String pathValue = "/whatsappCampaigns";
    String fullUrl = serverUrl + pathValue;
    // Example: with startDate and limit enabled and limit 50, the URL becomes
    // <server>/whatsappCampaigns?startDate=<text>&limit=50, and disabled options add nothing;
    // addQueryParameter percent-encodes each value.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(fullUrl).newBuilder();
    if(nodeSettings.startDateEnabled()) {
      urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
    }
    if(nodeSettings.endDateEnabled()) {
      urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
    }
    if(nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }
    if(nodeSettings.offsetEnabled()) {
      urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
    }
    if(nodeSettings.sortEnabled()) {
      urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
    }
    HttpUrl url = urlBuilder.build();

    // Build request body.
    RequestBody requestBody = null;

    // Build the client.
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    // Level BODY logs headers and full request and response bodies at debug level, and the api-key
    // header value is masked in that output.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // The body stays null because OkHttp rejects a request body for GET.
    requestBuilder.method("GET", requestBody);
    // Asks for JSON, the same media type later handed to the response mapper.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocking call; network failures surface as IOException from here and fail the node.
    Response response = call.execute();

    // Check if request was successful.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String body = response.body().string();
      if (body != null && !body.isEmpty()) {
        message += ": " + body;
      }
      throw new IOException(message);
    }

    // Handle the response body.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper()
        .getTable(exec, response, getResponseType());
    
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    // The input config object is passed through unchanged so downstream nodes can use the same
    // server configuration.
    return new PortObject[]{responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    
    try {
      // Any validation error is replaced by one generic message, so the specific reason is not
      // shown at configure time.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // The spec comes from the same mapper and media type that execute uses, so the predicted
    // columns match the produced table.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper()
        .getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    // The input spec is forwarded as the second output spec, matching the pass-through of the
    // input object in execute.
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir,
      final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir,
      final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {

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
  protected void validateSettings(final NodeSettingsRO settings)
      throws InvalidSettingsException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    // Overwrites every field, using the settings-class defaults for any missing key.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {

  }
  
  /**
   * A fixed media type shared by the accept header, table creation and spec prediction.
   */
  private String getResponseType() {
    return "application/json";
  }
}
