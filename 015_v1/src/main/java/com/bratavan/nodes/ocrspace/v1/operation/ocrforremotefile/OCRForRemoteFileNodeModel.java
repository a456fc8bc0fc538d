/*
 * Runs the OCR request for a remote image URL. execute reads the server address and extra
 * interceptors from the incoming configuration, builds a GET URL from the saved options, sends it
 * with OkHttp and turns the JSON response into a table through the chosen response mapper.
 * configure does the same validation and mapper lookup without calling the server, so its output
 * spec matches the table execute produces. Settings are the only state; nothing is kept between
 * runs.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforremotefile;

import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObjectSpec;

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
 * Node model of the "OcrForRemoteFile" node.
 *
 */
class OCRForRemoteFileNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(OCRForRemoteFileNodeModel.class);

  private final OCRForRemoteFileNodeSettings nodeSettings = new OCRForRemoteFileNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected OCRForRemoteFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the built-in default configuration is used. Otherwise the spec of the
    // first port's object supplies the server URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    }
    else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/parse/imageurl";

    // HttpUrl.parse returns null for text that is not a valid http or https URL, so a bad server
    // URL fails here with a NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // For example, url a.png with language disabled and overlay off gives
    // ?url=a.png&isOverlayRequired=false. String.valueOf turns a null url into the text null.
    urlBuilder.addQueryParameter("url", String.valueOf(nodeSettings.url()));
    if (nodeSettings.languageEnabled()) {
      urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
    }
    urlBuilder.addQueryParameter("isOverlayRequired", String.valueOf(nodeSettings.isOverlayRequired()));
    final HttpUrl url = urlBuilder.build();

    // OkHttp rejects a request body on GET, so the body stays null.
    final RequestBody requestBody = null;

    final okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    // As a network interceptor it sees the request as it goes on the wire. Level BODY logs headers
    // and bodies at debug level, with the apikey header's value redacted.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("apikey");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();

    final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the server answers or the call fails.
    final Response response = call.execute();

    // Any status outside 200–299 becomes an IOException carrying the code and, when present, the
    // body text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();

      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }

      throw new IOException(message);
    }
    // The same response type is passed here and in configure, which keeps the table and the
    // configured spec aligned.
    final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    // The input configuration is passed on unchanged as the second output.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    }
    catch (final InvalidSettingsException e) {
      // Replaces the detailed validation message with a generic prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {}

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {}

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
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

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
  protected void reset() {}

  private String getResponseType() {
    return "application/json";
  }

}
