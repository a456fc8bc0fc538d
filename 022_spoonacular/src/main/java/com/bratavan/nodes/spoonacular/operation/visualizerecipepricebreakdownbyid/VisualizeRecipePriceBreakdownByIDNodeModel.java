/*
 * Sends one GET request for a recipe's price breakdown widget and turns the reply into a table.
 * execute takes the server URL and interceptors from the input config spec, replaces {id} in the
 * path, adds a defaultCss query parameter only when that option is enabled, and asks for
 * text/html. Any non-2xx status becomes an IOException carrying the status and body. A successful
 * response goes through the selected ResponseMapper. configure validates the settings and returns
 * the same mapper's spec without any network call. In both methods the config input is passed
 * through as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipepricebreakdownbyid;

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

class VisualizeRecipePriceBreakdownByIDNodeModel extends NodeModel {
  private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipePriceBreakdownByIDNodeModel.class);

  /**
   * Shared by configure, execute and the settings methods, and filled by loadValidatedSettingsFrom
   * before configure or execute run.
   */
  private final VisualizeRecipePriceBreakdownByIDNodeSettings nodeSettings = new VisualizeRecipePriceBreakdownByIDNodeSettings();

  protected VisualizeRecipePriceBreakdownByIDNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // The factory always creates one input port, so in practice the spec comes from inObjects[0].
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/recipes/{id}/priceBreakdownWidget";
    // For example, id 42 gives /recipes/42/priceBreakdownWidget.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
    // The path is appended by plain string concatenation, so a serverUrl ending in a slash yields
    // a double slash.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // When disabled, the request carries no defaultCss parameter and the stored defaultCss value
    // is ignored.
    if (nodeSettings.defaultCssEnabled()) {
      urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
    }
    final HttpUrl url = urlBuilder.build();
    // OkHttp requires GET requests to have no body, hence null.
    final RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Lets the config spec attach its interceptors before the logging interceptor is added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Logs headers and bodies at debug level as a network interceptor. The x-api-key header is
    // redacted so the key does not appear in logs.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("x-api-key");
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
    // Blocks until the response arrives. Network errors propagate as IOException.
    final Response response = call.execute();
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      // For a 404 with an empty body, the message is just "Encountered HTTP status 404".
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The array length must match the factory's output ports.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced by one generic message asking the user to configure the
      // node.
      nodeSettings.validateSettings();
    } catch (@SuppressWarnings("unused") InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // Uses the same response type as execute, so the spec reported here matches the table produced
    // later.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(@SuppressWarnings("unused") File nodeInternDir, @SuppressWarnings("unused") ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // Nothing to do.
  }

  @Override
  protected void saveInternals(@SuppressWarnings("unused") File nodeInternDir, @SuppressWarnings("unused") ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // Nothing to do.
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Nothing is checked here. Loading falls back to defaults for missing keys instead.
   */
  @Override
  protected void validateSettings(@SuppressWarnings("unused") final NodeSettingsRO settings) throws InvalidSettingsException {
    // Nothing to do.
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // Nothing to do.
  }

  /**
   * The single response type, used both for the accept header and by the mapper.
   */
  private String getResponseType() {
    return "text/html";
  }
}
