/*
 * Sends one HTTP POST of the configured JSON body to the contacts folders path and turns the reply
 * into a data table. The server URL and client interceptors come from the configuration port's
 * spec; the body and result format come from the settings that loadValidatedSettingsFrom fills.
 * configure validates those settings and asks the selected mapper for the output spec, while
 * execute asks the same mapper for the table, both with the same JSON response type, so spec and
 * table agree. The incoming configuration port is passed on unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createfolder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of CreateFolder.
 * 
 */
class CreateFolderNodeModel extends NodeModel {

  /**
   * The logger instance.
   */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateFolderNodeModel.class);

  // the settings
  private final CreateFolderNodeSettings nodeSettings = new CreateFolderNodeSettings();


  /**
   * Constructor for the node model.
   * @param inPorts the input port types
   * @param outPorts the output port types
   */
  protected CreateFolderNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    // With the factory's single input port, the spec is read from the first input object; DEFAULT
    // applies only to a layout without inputs.
    final ConfigPortObjectSpec configPortObjectSpec = (this.getNrInPorts() == 0)
        ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();

    // create the request
    final HttpUrl url;
    {
      final String serverUrl = configPortObjectSpec.getUrl();
      final String path = "/contacts/folders";

      // The path is appended to the server URL as text, so a server URL ending in /v3 yields a
      // request to .../v3/contacts/folders.
      final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

      url = urlBuilder.build();
    }

    final String method = "POST";
    final RequestBody requestBody;
    {
      final byte[] body = new byte[0];
      requestBody = RequestBody.create(body, null);
    }
    final RequestBody requestBody_2;
    {
      // The dialog text is sent as is, labelled application/json; nothing here parses or checks
      // it.
      final String body = this.nodeSettings.body();
      requestBody_2 = RequestBody.create(body, MediaType.parse("application/json"));
    }

    // create the client
    final OkHttpClient client;
    {
      final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      // The configuration spec adds its own interceptors to the builder before the client is
      // built.
      configPortObjectSpec.addInterceptors(clientBuilder);

      // Network-level logging at BODY level writes full request and response bodies to the debug
      // log, with the api-key header value redacted.
      final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
      interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      interceptor.redactHeader("api-key");
      clientBuilder.addNetworkInterceptor(interceptor);

      client = clientBuilder.build();
    }

    final Request request;
    {
      final Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);

      exec.setProgress("Sending request");
      requestBuilder.method(method, requestBody_2);

      final String acceptType = this.getResponseType();
      // The accept header and the mapper calls below both use getResponseType, so the format
      // requested matches the format parsed.
      requestBuilder.header("accept", acceptType);

      request = requestBuilder.build();
    }

    final Call call = client.newCall(request);

    // send the request and wait for the response
    exec.setProgress("Receiving response");
    // Blocks until the response arrives; a network failure surfaces as an IOException from
    // execute.
    final Response response = call.execute();

    // check the response
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String body = response.body().string();
      if (body != null && !body.isEmpty()) {
        message += ": " + body;
      }
      throw new IOException(message);
    }

    // The mapper chosen by the stored result format reads the response into a table created
    // through exec.
    final BufferedDataTable dataTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

    // The output array follows the port count: with an input port, the configuration object is
    // forwarded as the second output.
    if (this.getNrInPorts() == 0) {
      return new PortObject[] { dataTable };
    } else {
      return new PortObject[] { dataTable, inObjects[0] };
    }
  }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

      try {
        // Any validation failure is replaced with a generic message, so the user is prompted to
        // configure the node rather than shown the specific reason.
        this.nodeSettings.validateSettings();
      } catch (InvalidSettingsException e) {
        throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
      }

      // The output spec is known before execution because it depends only on the chosen mapper and
      // the fixed response type.
      final DataTableSpec dataOutSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

      if (this.getNrInPorts() == 0) {
        return new PortObjectSpec[] { dataOutSpec };
      } else {
        return new PortObjectSpec[] { dataOutSpec, inSpecs[0] };
      }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
      this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {

        // nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

      // validateSettings above checks nothing, so stored values load directly and are checked
      // later in configure.
      this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing
    }

    private String getResponseType() {
      // The single response type used for both the accept header and the mapper's spec and table.
      return "application/json";
    }

}
