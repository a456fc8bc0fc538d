/*
 * Runs the speech node: it posts the configured JSON body to the server's /audio/speech path and
 * turns the binary reply into a table through the selected response mapper. The server URL and
 * extra interceptors come from the config port spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure validates the settings
 * and reports the mapper's table spec. Settings persistence is handed to CreateSpeechNodeSettings.
 * When an input port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createspeech;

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

class CreateSpeechNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateSpeechNodeModel.class);

  /**
   * One settings instance is shared by configure, execute and the settings hooks;
   * loadValidatedSettingsFrom refreshes it.
   */
  private final CreateSpeechNodeSettings nodeSettings = new CreateSpeechNodeSettings();

  protected CreateSpeechNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // With an input port present, its spec is cast to ConfigPortObjectSpec; a spec of another
      // type fails this cast.
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final var serverUrl = configPortObjectSpec.getUrl();

    //URL
    final var path = "/audio/speech";
    final HttpUrl url;
    {
      // The path is appended by plain string concatenation, so a base ending in /v1 yields
      // .../v1/audio/speech. HttpUrl.parse returns null for an unparsable string, so a malformed
      // server URL fails here with a NullPointerException.
      final HttpUrl.Builder httpBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

      url = httpBuilder.build();
    }

    //BODY
    RequestBody requestBody;
    {
      requestBody = RequestBody.create(new byte[0], null);
    }

    // The body string is sent as-is with an application/json media type.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    // build client
    final OkHttpClient client;
    {
      final OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
      // The config spec adds its interceptors before the logging interceptor is registered.
      configPortObjectSpec.addInterceptors(okBuilder);

      // Network-level logging at BODY level writes full request and response bodies to the debug
      // log, with the Authorization header value hidden.
      HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
      interceptor.redactHeader("Authorization");
      interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      okBuilder.addNetworkInterceptor(interceptor);

      client = okBuilder.build();
    }

    //BUILD
    final Request request;
    {
      final Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);

      // SEND REQUEST
      exec.setProgress("Sending request");
      requestBuilder.method("POST", requestBody);
      // The accept header and the mapper both use getResponseType, so they agree on the media
      // type.
      requestBuilder.header("accept", getResponseType());

      request = requestBuilder.build();
    }
    final Call call = client.newCall(request);

    // RECEIVE RESPONSE
    exec.setProgress("Receiving response");
    // Blocking call that runs on the executing thread.
    final Response response = call.execute();
    // A non-success status becomes an IOException carrying the code and, when present, the
    // response body text, which fails the node.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String responseBody = response.body().string();
      if (responseBody != null && !responseBody.isEmpty()) {
        message += ": " + responseBody;
      }
      throw new IOException(message);
    }

    // PARSE RESPONSE
    final BufferedDataTable responseTable = nodeSettings
            .getResponseMapper()
            .getTable(exec, response, getResponseType());
    // The number of outputs follows the number of inputs: the response table alone, or the table
    // plus the incoming config object.
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }

  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Any validation failure is replaced by this one generic message, so the specific field is
      // not reported.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = nodeSettings
            .getResponseMapper()
            .getSpec(getResponseType());
    // Uses the same port layout as execute, so the specs match the objects it later returns.
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
    nodeSettings.saveSettingsTo(settings);
  }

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
   * Fixed binary media type, used for the accept header and for the mapper's spec and table.
   */
  private String getResponseType() {
    return "application/octet-stream";
  }

}
