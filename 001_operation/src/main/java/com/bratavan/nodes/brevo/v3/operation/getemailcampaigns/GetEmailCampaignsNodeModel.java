/*
 * Implements a KNIME node that lists email campaigns by sending one GET request to the
 * /emailCampaigns path of a configured server and turning the JSON response into a table.
 * Connection details come from the first input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. Query parameters come from the
 * settings object, which the framework fills through loadValidatedSettingsFrom. configure
 * validates those settings and takes the output spec from the chosen response mapper, and execute
 * builds the URL and client, calls the server and maps the body with the same mapper. When an
 * input port exists, its object is also passed on unchanged as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaigns;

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

class GetEmailCampaignsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEmailCampaignsNodeModel.class);

  /**
   * One settings instance is shared by configure, execute and the save and load methods, so
   * whatever the framework last loaded is what the request uses.
   */
  private final GetEmailCampaignsNodeSettings nodeSettings = new GetEmailCampaignsNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected GetEmailCampaignsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input ports the default connection spec is used; otherwise the first input's spec is
    // cast to ConfigPortObjectSpec, so any other spec type fails the cast.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();

    final String path = "/emailCampaigns";
    // HttpUrl.parse returns null for a string it cannot parse as an HTTP URL, so an unusable
    // server URL shows up here as a NullPointerException.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // Each query parameter is added only when its enabled flag is set, in this fixed order; for
    // example, with only limit enabled at 50 and offset enabled at 0, the URL ends in
    // /emailCampaigns?limit=50&offset=0.
    if(nodeSettings.typeEnabled()) {
      urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
    }
    if(nodeSettings.statusEnabled()) {
      urlBuilder.addQueryParameter("status", String.valueOf(nodeSettings.status()));
    }
    if(nodeSettings.statisticsEnabled()) {
      urlBuilder.addQueryParameter("statistics", String.valueOf(nodeSettings.statistics()));
    }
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
    if(nodeSettings.excludeHtmlContentEnabled()) {
      urlBuilder.addQueryParameter("excludeHtmlContent", String.valueOf(nodeSettings.excludeHtmlContent()));
    }
    HttpUrl url = urlBuilder.build();

    // OkHttp rejects a body on a GET, so the body stays null.
    RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the connection spec are added first; the logging interceptor goes on as a
    // network interceptor, logging full request and response bodies at debug level with the
    // api-key header value redacted.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // The call blocks until the server answers or the client times out.
    Response response = call.execute();
    // Any non-2xx status becomes an IOException holding the code and, when there is one, the body
    // text, which fails the node.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // Only a successful response reaches the mapper, which reads it into a table using the same
    // media type sent in the accept header.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The output layout must match what configure returned: the table alone, or the table followed
    // by the input object.
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Whatever validateSettings reports is replaced by one generic message asking the user to
    // configure the node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
  }

  /**
   * This one value is used for both the accept header and the mapper calls, so spec and table are
   * built for the same format.
   */
  private String getResponseType() {
    return "application/json";
  }
}
