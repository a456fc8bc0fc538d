/*
 * Sends one HTTP GET to the server named by the incoming config and turns the answer into a KNIME
 * table. configure validates the stored settings and returns the table spec from the chosen
 * response mapper, followed by the input spec. execute builds an OkHttp client with the config's
 * interceptors and a debug logging interceptor. It appends the q setting as a query parameter,
 * runs the call synchronously and passes a successful response to the same mapper. Settings reach
 * nodeSettings only through loadValidatedSettingsFrom, and both configure and execute read them;
 * no internal state is saved.
 */
package com.bratavan.nodes.spoonacular.operation.quickanswer;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of QuickAnswer.
 */
class QuickAnswerNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(QuickAnswerNodeModel.class);

  /**
   * Read by configure and execute and replaced on each loadValidatedSettingsFrom call.
   */
  private final QuickAnswerNodeSettings nodeSettings = new QuickAnswerNodeSettings();

  /**
   * Constructor for the node model.
   * @param inPorts the input port types
   * @param outPorts the output port types
   */
  protected QuickAnswerNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/recipes/quickAnswer";
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // addQueryParameter percent-encodes the value, so spaces and symbols in q are sent encoded.
    urlBuilder.addQueryParameter("q", String.valueOf(nodeSettings.q()));
    HttpUrl url = urlBuilder.build();
    // OkHttp rejects a body on GET, so the body passed to method() below must stay null.
    RequestBody requestBody = null;
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("x-api-key");
    // Added as a network interceptor, it runs after any application interceptors, so the log shows
    // the request as sent. BODY level logs headers and bodies at debug, with the x-api-key value
    // masked.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The same content type is later handed to the mapper, so the Accept header and the table
    // parsing agree.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the server answers; network failures surface as exceptions that fail the node.
    Response response = call.execute();
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      // For example, status 404 with body "Not found" gives "Encountered HTTP status 404: Not
      // found"; an empty body leaves only the status.
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    } else {
      BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
      if (getNrInPorts() == 0) {
        return new PortObject[] { responseTable };
      } else {
        // The result array must match the declared output ports: the table first, then the
        // untouched input config.
        return new PortObject[] { responseTable, inObjects[0] };
      }
    }
  }

  @Override
  protected void reset() {
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Any specific validation message is replaced by one generic prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // This spec comes from the same mapper and content type that execute uses, so the predicted
    // and actual tables match.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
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
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  /**
   * Fixed JSON type, used both for the Accept header and for the mapper's spec and table.
   */
  private String getResponseType() {
    return "application/json";
  }

}
