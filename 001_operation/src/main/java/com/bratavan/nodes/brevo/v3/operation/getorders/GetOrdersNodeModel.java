/*
 * Sends one HTTP GET to the orders path of the server named by the incoming connection spec and
 * turns the response into a data table. configure validates the settings and predicts the output
 * table spec from the chosen response mapper. execute builds the URL from the enabled query
 * parameters and sends it with the spec's interceptors plus debug logging. It fails on a
 * non-success status, maps the response, and passes the input connection object through on the
 * second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getorders;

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

class GetOrdersNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetOrdersNodeModel.class);

  private final GetOrdersNodeSettings nodeSettings = new GetOrdersNodeSettings();

  protected GetOrdersNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    // create a request object
    // -------------------------------------
    ConfigPortObjectSpec configPortObjectSpec =
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
    
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/orders";
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    
    
    // Only enabled parameters are added. For example, limit enabled at 50 and sort enabled as desc
    // give the server URL followed by /orders?limit=50&sort=desc, and disabled parameters are left
    // out entirely.
    if (nodeSettings.limitEnabled()) {
     urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }

    if (nodeSettings.offsetEnabled()) {
     urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
    }

    if (nodeSettings.sortEnabled()) {
     urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
    }

    if (nodeSettings.modifiedSinceEnabled()) {
     urlBuilder.addQueryParameter("modifiedSince", String.valueOf(nodeSettings.modifiedSince()));
    }

    if (nodeSettings.createdSinceEnabled()) {
     urlBuilder.addQueryParameter("createdSince", String.valueOf(nodeSettings.createdSince()));
    }
    
    
    HttpUrl url = urlBuilder.build();

    // GET is sent without a body; OkHttp rejects a non-null body for the GET method.
    RequestBody requestBody = null;




    // send request and handle response
    // -------------------------------------
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Lets the connection spec register its own interceptors on the client before the logging
    // interceptor is added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    
    // Logs each request and response, bodies included, at debug level, with the api-key header
    // value masked in the log.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);

    // The same media type is given to the accept header and to the mapper, so the table built here
    // matches the spec that configure predicted.
    requestBuilder.header("accept", getResponseType());

    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any status outside 200 to 299 fails the node with an IOException. Its message carries the
    // status code and, when present, the response body text, e.g. "Encountered HTTP status 404: "
    // followed by the body.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String body = response.body().string();
      if (body != null && !body.isEmpty()) {
        message += ": " + body;
      }
      throw new IOException(message);
    }

    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    // check settings
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Replaces the specific validation message with a generic prompt, so the node reports itself
      // unconfigured until a result format has been stored.
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // Output spec is derived from the mapper and media type alone, without contacting the server.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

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

  /**
   * Validation is left to configure and the dialog; loading then falls back to defaults for any
   * missing key.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    // don't check any settings here
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * Fixed media type: every request asks for JSON, and the mapper is told to read JSON.
   */
  private String getResponseType() {
    return "application/json";
  }
}
