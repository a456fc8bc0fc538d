/*
 * Fetches one recipe's nutrition widget image over HTTP and turns the response into a data table.
 * configure validates the settings and derives the output spec from the selected response mapper.
 * execute builds the request URL from the incoming configuration's server URL and the encoded Id,
 * sends a GET through OkHttp, and maps a successful response into a table. The client uses the
 * configuration's interceptors plus a debug logger. Both methods use getResponseType, so the spec
 * and the actual table agree on image/png. Both also pass the incoming configuration on as a
 * second output when an input port exists.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionbyidimage;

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

/**
 * Node model of the "Get Recipe Nutrition Widget" node.
 *
 */
class RecipeNutritionByIDImageNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(RecipeNutritionByIDImageNodeModel.class);
  
  private final RecipeNutritionByIDImageNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   */
  protected RecipeNutritionByIDImageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new RecipeNutritionByIDImageNodeSettings();


  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // With no input ports the default configuration spec is used. The factory creates one input
    // port, so here the spec is read from inObjects[0].
    ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/recipes/{id}/nutritionWidget.png"; // -- SUPPRESS CHECKSTYLE SpacesAfterPeriod
    // The Id is path-encoded before it replaces the placeholder; for Id 42 the path becomes
    // /recipes/42/nutritionWidget.png. A null Id becomes the text null through String.valueOf.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
    // HttpUrl.parse returns null for a string it cannot parse, and newBuilder then throws
    // NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    
    HttpUrl url = urlBuilder.build();
    
    RequestBody requestBody = null;
    
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // This logger is added after the configuration's interceptors. It logs full bodies at debug
    // level with the x-api-key header value redacted.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("x-api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    
    exec.setProgress("Sending request");
    // OkHttp requires a null body for GET, which is what requestBody holds.
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    
    exec.setProgress("Receiving response");
    Response response = call.execute();
    
    if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        // For example, a 404 with body Not found becomes the IOException message Encountered HTTP
        // status 404: Not found. An empty body leaves only the status.
        String bodyString = response.body().string();
        if (bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
        }
        
        throw new IOException(message);
    }
    
    // The mapper gets the same response type that configure used for the spec, so the table
    // matches the announced output.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
    return getNrInPorts() == 0 ? new PortObject[] {responseTable} : new PortObject[] {responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced by a generic message asking the user to configure the
      // node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    
    return getNrInPorts() == 0 ? new PortObjectSpec[] {responseSpec} : new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File internDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File internDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
  }
  
  private String getResponseType() {
    return "image/png";
  }
}
