/*
 * Runs the menu-item autocomplete request. configure checks the settings and announces the output
 * specs. execute takes the server URL from the input config, adds the suggest path and the query
 * parameters to form a GET URL, and sends it with OkHttp. The selected response mapper then turns
 * the response into a table. The settings object is filled by loadValidatedSettingsFrom, read by
 * configure and execute, and written back by saveSettingsTo. When there is an input, its config
 * object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.autocompletemenuitemsearch;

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
 * This is the model implementation of AutocompleteMenuItemSearch. Returns menu ítems that match
 * with the query.
 */
class AutocompleteMenuItemSearchNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(AutocompleteMenuItemSearchNodeModel.class);

  private final AutocompleteMenuItemSearchNodeSettings nodeSettings =
      new AutocompleteMenuItemSearchNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected AutocompleteMenuItemSearchNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the default config spec supplies the server URL; otherwise the spec of
    // the connected config port object is used.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    // paths and query params
    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/food/menuItems/suggest";
    // The path is joined to the server URL by plain string concatenation, so a server URL ending
    // in a slash yields two slashes before food.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // addQueryParameter percent-encodes the value, so spaces in the query arrive encoded.
    urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
    // number is added only when its checkbox was ticked, and its text is sent as entered.
    if (nodeSettings.numberEnabled()) {
      urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
    }

    // build URL
    final HttpUrl url = urlBuilder.build();

    // build request body
    final RequestBody requestBody = null;

    // client and interceptors
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec's interceptors are added as application interceptors. The logging
    // interceptor goes in as a network interceptor, so it logs the request as actually sent,
    // including headers those interceptors add.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
    // BODY level logs full request and response bodies through the node logger at debug level.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // The value of the x-api-key header is masked in the logged output.
    loggingInterceptor.redactHeader("x-api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    // build request
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // GET with a null body; OkHttp rejects a non-null body for GET.
    requestBuilder.method("GET", requestBody);
    // The accept header uses the same response type that is later passed to the mapper.
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();

    // send request
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");

    // examine response
    final Response response = call.execute();
    // Any non-2xx status fails execution with the status code plus the body text if there is any,
    // e.g. "Encountered HTTP status 401: " followed by the body.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // process response
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The output count follows the input count, as in configure: with an input, the config object
    // is forwarded as the second output.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    return new PortObject[] {responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // check if all settings are available
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Any validation failure is replaced by one generic message asking the user to configure the
      // node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The spec comes from the mapper matched by identifier, so configure throws if the stored
    // format matches no mapper.
    final DataTableSpec responseSpec =
        nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // nothing to load
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File internDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // nothing to save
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
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // nothing to validate
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Values are loaded without checks here; they are checked in configure and when the dialog
    // saves.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // nothing to reset
  }

  /**
   * Fixed to JSON, and used for the accept header, the mapper's spec and table building, so all
   * three agree.
   */
  private String getResponseType() {
    return "application/json";
  }
}
