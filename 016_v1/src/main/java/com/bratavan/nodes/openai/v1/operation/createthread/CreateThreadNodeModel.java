/*
 * Sends one POST to the configured server's "/threads" endpoint and turns the HTTP response into a
 * table. The request carries the stored JSON body, an OpenAI-Beta header and a JSON accept header.
 * Server URL and extra interceptors come from the first input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. Settings are loaded into a shared
 * CreateThreadNodeSettings that both configure and execute read. configure validates those
 * settings and declares the output spec, while execute performs the call. When an input exists it
 * is passed through unchanged as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.createthread;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateThreadNodeModel extends NodeModel {

  private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateThreadNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom and read by configure, execute and saveSettingsTo.
   */
  private final CreateThreadNodeSettings nodeSettings = new CreateThreadNodeSettings();

  protected CreateThreadNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // With no input ports the built-in default config is used. Otherwise the first port's spec
    // must be a ConfigPortObjectSpec, or the cast throws a ClassCastException.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    //request data
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/threads";
    HttpUrl.Builder urlBuilder =
        HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);
    // The body text is sent verbatim as application/json. configure has already checked it against
    // the JSON schema.
    requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

    //client
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config's interceptors are added to the builder before the logging interceptor.
    configPortObjectSpec.addInterceptors(clientBuilder);

    // As a network interceptor, the logger sees the final request, including headers added by
    // earlier interceptors. It logs full bodies at debug level, but the Authorization header value
    // is redacted.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message1 -> LOGGER.debug(message1));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    //request
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);

    requestBuilder.header("accept", getResponseType());
    // String.valueOf would send the text "null" for a null value. configure rejects a null or
    // empty value before execution.
    requestBuilder.header("OpenAI-Beta", String.valueOf(this.nodeSettings.openAIBeta()));

    Request request = requestBuilder.build();

    //execute request
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    Response response = call.execute();

    // A non-2xx status becomes an IOException that carries the code and, when present, the
    // response body text, for example "Encountered HTTP status 400: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();

      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }

      throw new IOException(message);
    }

    // The mapper selected by the stored result format reads the response and builds the output
    // table. It is given the same media type that was sent in the accept header.
    BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    //pass the input port through to the output
    if (this.getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced by one generic message, so the specific reason, such as
      // a schema mismatch, is not shown here.
      this.nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    // The spec comes from the same mapper used in execute, so downstream nodes see the output
    // columns before the request runs.
    DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

    //pass the input port through to the output
    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      // Output order is fixed: the response table comes first, then the unchanged input config
      // spec.
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    //nothing to do
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    //nothing to do
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    //nothing to do
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    //nothing to do
  }

  /**
   * One fixed media type is used for both the accept header and for the mappers' spec and table.
   */
  private String getResponseType() {
    return "application/json";
  }
}
