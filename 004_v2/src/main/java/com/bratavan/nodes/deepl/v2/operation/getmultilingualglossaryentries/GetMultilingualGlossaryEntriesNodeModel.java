/*
 * Sends one HTTP GET that lists a glossary's entries for a source and target language pair and
 * turns the JSON reply into a table. configure validates the settings and announces the output
 * specs without any network call. execute takes the server URL and client interceptors from the
 * optional config input port, builds the request from the settings, sends it synchronously and
 * hands the response to the chosen ResponseMapper. When an input port exists, its config object is
 * passed through unchanged as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossaryentries;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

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

class GetMultilingualGlossaryEntriesNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(GetMultilingualGlossaryEntriesNodeModel.class);

  private final GetMultilingualGlossaryEntriesNodeSettings nodeSettings =
      new GetMultilingualGlossaryEntriesNodeSettings();

  protected GetMultilingualGlossaryEntriesNodeModel(PortType[] inPorts,
      PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
      throws Exception {
    // Without an input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the spec of the
    // object on port 0 supplies the URL and interceptors.
    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/v3/glossaries/{glossary_id}/entries";
    // The glossary ID goes through Utils.encodeUrlPathComponent before it replaces the
    // placeholder, and the resulting path is appended to the server URL.
    path = path.replace("{glossary_id}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.glossaryId())));
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // OkHttp encodes query values; for example, de and en give ?source_lang=de&target_lang=en.
    urlBuilder.addQueryParameter("source_lang", String.valueOf(nodeSettings.sourceLang()));

    urlBuilder.addQueryParameter("target_lang", String.valueOf(nodeSettings.targetLang()));

    HttpUrl url = urlBuilder.build();

    // OkHttp rejects a body on GET, so null is passed to method().
    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    // The logging interceptor is added afterwards as a network interceptor, so it sees the request
    // as finally sent, including headers the config interceptors add.
    configPortObjectSpec.addInterceptors(clientBuilder);

    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);

    // The accept header and the type given to the mapper both come from getResponseType, so they
    // always agree.
    requestBuilder.header("accept", getResponseType());

    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // execute() blocks until the reply arrives; connection failures surface here as IOException.
    Response response = call.execute();
    if (!response.isSuccessful()) {
      // For example, a 404 with a JSON body gives "Encountered HTTP status 404: " followed by that
      // body; an empty body leaves only the status.
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // Output order must match configure: the table first, then the pass-through config object when
    // there is an input port.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // The specific field message is replaced by one generic prompt to configure the node.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The spec depends only on the mapper and content type, so downstream nodes get it before any
    // request is made.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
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
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  /**
   * Fixed to JSON, and used both for the accept header and by the mapper in configure and execute.
   */
  private String getResponseType() {
    return "application/json";
  }
}
