/*
 * Sends one HTTP GET to the /me/player/devices path of the server URL held by the incoming config
 * and turns the JSON response into a table. The config supplies the base URL and its own
 * interceptors, and the settings choose the response mapper, which builds the table in execute and
 * its spec in configure from the same response type. A non-success status ends execution with an
 * IOException, and the input config is passed on as a second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getausersavailabledevices;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetAUsersAvailableDevicesNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAUsersAvailableDevicesNodeModel.class);

  private final GetAUsersAvailableDevicesNodeSettings nodeSettings = new GetAUsersAvailableDevicesNodeSettings();

  protected GetAUsersAvailableDevicesNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the default config is used; the factory declares one, so the spec is
    // normally read from the input.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    // create the url

    final String serverUrl = configPortObjectSpec.getUrl();

    // Concatenated directly onto the server URL; HttpUrl.parse returns null when the result is not
    // a valid http or https URL, and the newBuilder call then fails with a NullPointerException.
    final String path = "/me/player/devices";

    // create a modifiable url
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // create fully built url
    final HttpUrl url = urlBuilder.build();

    // GET sends no body, and OkHttp's method() rejects a non-null body for GET.
    final RequestBody requestBody = null;

    // set up client
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config adds its own interceptors first, before the logging one is attached.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // BODY level writes headers and full bodies to the debug log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it logs the request as sent, after application interceptors have
    // run.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    // create the final client
    final OkHttpClient client = clientBuilder.build();

    // set up the request
    Request.Builder requestBuilder = new Request.Builder();

    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);

    // execute the request
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // Any status outside 200–299 fails the node; for example a 401 with body text B gives the
    // message "Encountered HTTP status 401: B", and an empty body leaves just the status.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // convert the response into a DataTable for output
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The incoming config object is returned unchanged as the second output.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // The original validation message is replaced by a generic prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // Built from the same mapper and response type that execute uses for the table.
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
    // store settings model
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // load stored settings
    nodeSettings.loadSettingsFrom(settings);

  }

  @Override
  protected void reset() { }

  /**
   * A fixed JSON type, used both as the accept header and as the mapper's input type.
   */
  private String getResponseType() {
    return "application/json";
  }
}
