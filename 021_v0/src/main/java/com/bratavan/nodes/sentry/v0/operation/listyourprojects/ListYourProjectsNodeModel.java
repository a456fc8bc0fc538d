/*
 * Sends a GET request for the projects list to the server named by the incoming config spec,
 * adding the cursor parameter when its flag is on. It turns the JSON response into a table with
 * the selected mapper. configure validates the settings and announces the output spec without
 * contacting the server. execute builds the URL and an OkHttp client, sends the request, rejects
 * non-success statuses and maps the body. The config input is passed through as the second output,
 * and nodeSettings, filled by loadValidatedSettingsFrom, is shared by configure and execute.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourprojects;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class ListYourProjectsNodeModel extends NodeModel {
  
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListYourProjectsNodeModel.class);
  
  private final ListYourProjectsNodeSettings nodeSettings = new ListYourProjectsNodeSettings();

  protected ListYourProjectsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    // preparing url 
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the node falls back to ConfigPortObjectSpec.DEFAULT, and it then returns
    // only the table.
    if(getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    final var path = "/api/0/projects/";
    // The path is joined to the server URL as plain text, so the server URL must not end in a
    // slash or the path would contain a double slash.
    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    
    // Query parameters
    if(nodeSettings.cursorEnabled()) {
      // Added only when the flag is on. addQueryParameter percent-encodes the value.
      urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor())); 
    }

    // Finalizing
    final HttpUrl url = urlBuilder.build();
    
    // preparing request body
    RequestBody requestBody = null;
    
    // preparing client
    final var clientBuilder = new OkHttpClient().newBuilder();
    // The config spec's interceptors are registered on the builder before the logging interceptor
    // is added.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    // BODY level logs headers and full request and response bodies at debug level.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it sees the request as it is sent over the connection, not as the
    // application built it.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    
    final var client = clientBuilder.build();
    
    // preparing request builder
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    
    exec.setProgress("Sending request");
    
    // OkHttp rejects a non-null body for GET, so requestBody stays null.
    requestBuilder.method("GET", requestBody); 
    // The same content type is passed to the mapper below, so the header and the parsing agree.
    requestBuilder.header("accept", this.getResponseType());
    
    final Request request = requestBuilder.build();

    exec.setProgress("Receiving response");    
    
    final Call call = client.newCall(request);
    
    final var response = call.execute();

    // For a non-success status, the message carries the code and any body text, for example
    // "Encountered HTTP status 404: {...}", and execution fails with IOException.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message = message + ": " + bodyString;
      }
      throw new IOException(message); 
    }

    // The mapper chosen by the stored format reads the response and builds the output table.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

    // The array length must match the number of output ports, so the config object is appended
    // only when an input exists.
    if(getNrInPorts() == 0) { 
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] }; 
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
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    // Any validation failure is replaced by one generic message that asks the user to configure
    // the node.
    try {
      nodeSettings.validateSettings();
    } catch(InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");        
    }

    // The spec comes from the mapper alone, so downstream nodes see the columns before any request
    // is sent.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
    if(getNrInPorts() == 0) { 
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]}; 
    }

  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {

    nodeSettings.saveSettingsTo(settings);

  }

  /**
   * Left empty. Settings are checked in configure through nodeSettings.validateSettings.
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
   * A single content type serves both as the accept header and as the format given to the mapper.
   */
  private String getResponseType() {
    return "application/json";
  }

}
