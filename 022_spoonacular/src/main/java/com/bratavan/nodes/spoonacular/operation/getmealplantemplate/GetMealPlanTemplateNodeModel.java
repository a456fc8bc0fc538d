/*
 * Runs one HTTP GET against the meal-planner templates endpoint and turns the response into a
 * table. Server URL and extra interceptors come from the configuration port's spec, or from a
 * default when there is no input port; path and query come from the node's own settings, which
 * configure checks beforehand. On success the selected response mapper builds the table and the
 * input configuration passes on unchanged; a non-2xx status ends execution with an IOException.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplate;

import com.bratavan.nodes.spoonacular.Utils;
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

class GetMealPlanTemplateNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMealPlanTemplateNodeModel.class);

  private final GetMealPlanTemplateNodeSettings nodeSettings = new GetMealPlanTemplateNodeSettings();

  protected GetMealPlanTemplateNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port, for example a model built with an empty inTypes array, the built-in
    // default configuration supplies the server URL.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    String serverUrl;
    String path;

    serverUrl = configPortObjectSpec.getUrl();
    path = "/mealplanner/{username}/templates/{id}";
    // Each value goes through Utils.encodeUrlPathComponent first; for username cook and id 5, both
    // unchanged by encoding, the path becomes /mealplanner/cook/templates/5.
    path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

    final HttpUrl url;
    {
      // HttpUrl.parse returns null for a string it cannot parse, in which case newBuilder throws a
      // NullPointerException.
      final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
      urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
      url = urlBuilder.build();
    }

    // OkHttp rejects a body on GET, so this stays null.
    RequestBody requestBody = null;
    final OkHttpClient client;
    {
      final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      configPortObjectSpec.addInterceptors(clientBuilder);
      // Registered as a network interceptor at BODY level, so the full URL (with the hash
      // parameter redacted), the headers and the bodies go to the debug log.
      final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      loggingInterceptor.redactHeader("x-api-key");
      loggingInterceptor.redactQueryParams("hash");
      clientBuilder.addNetworkInterceptor(loggingInterceptor);
      client = clientBuilder.build();
    }

    final Request request;
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header and the mapper below use the same type from getResponseType, so the server
    // is asked for the format the mapper will parse.
    requestBuilder.header("accept", getResponseType());
    request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // Any status outside 200–299 fails the node; the body is read once and appended, as in
    // "Encountered HTTP status 404: …", and an empty body leaves just the status.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // Output order mirrors configure: table first, then the unchanged input configuration object.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Every validation failure is replaced by one generic message, so the specific missing field
    // is not shown here.
    try {
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
    throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
    throws IOException, CanceledExecutionException {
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
   * Fixed response type; changing it alters both the request's accept header and what the mapper
   * is told to parse.
   */
  private String getResponseType() {
    return "application/json";
  }

}
