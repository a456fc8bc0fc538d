/*
 * Sends one HTTP GET for a fine-tuning job by id and turns the JSON response into a KNIME table.
 * configure validates the settings and asks the chosen ResponseMapper for the output spec. execute
 * takes the server URL and interceptors from the optional config input port, puts the id into the
 * path template, and sends the request through an OkHttp client with a debug logging interceptor.
 * It then hands a successful response to the same mapper. When an input port exists, configure and
 * execute both pass its spec or object through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefinetuningjob;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class RetrieveFineTuningJobNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveFineTuningJobNodeModel.class);

  /**
   * Filled by loadValidatedSettingsFrom; configure and execute read it afterwards.
   */
  private final RetrieveFineTuningJobNodeSettings nodeSettings = new RetrieveFineTuningJobNodeSettings();

  protected RetrieveFineTuningJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // With zero input ports there is no config port, so the built-in default config supplies the
    // URL and interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    }
    else {
        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final var serverUrl = configPortObjectSpec.getUrl();

    String path = "/fine_tuning/jobs/{fine_tuning_job_id}";
    // The id is run through Utils.encodeUrlPathComponent before it replaces the placeholder. For
    // example, the id abc gives the path /fine_tuning/jobs/abc.
    path = path.replace("{fine_tuning_job_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fineTuningJobId())));

    // create a URL from the given endpoint and the path
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // The server URL and path are joined as plain strings, so a trailing slash on the server URL
    // would put a double slash into the request path.
    HttpUrl url = urlBuilder.build();

    // GET is sent without a body; OkHttp's Request.Builder.method rejects a non-null body for GET.
    RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config-supplied interceptors are added first. The logging interceptor is a network
    // interceptor, so it sees the request as it goes onto the wire, after any application
    // interceptors have run.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> {
      LOGGER.debug(m);
    });
    // BODY level logs request and response lines, headers and bodies, all routed to LOGGER at
    // debug level.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The Accept header uses the same media type that is later handed to the mapper.
    requestBuilder.header("accept", getResponseType());

    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // This is a synchronous call: it blocks the executing thread until a response arrives or an
    // IOException is thrown.
    Response response = call.execute();

    // Any status outside 200–299 fails the node. A non-empty body is appended to the message,
    // giving for example "Encountered HTTP status 404: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // Only successful responses reach this point. Here the mapper turns the response into the
    // output table.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
        .getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    else {
      // The config object is handed on unchanged as the second output, so downstream nodes can
      // reuse it.
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Settings are checked here rather than in validateSettings, so an unconfigured node fails
      // at configure time. The specific message from the settings is replaced by a generic one.
      nodeSettings.validateSettings();
    }
    catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // Uses the same mapper and media type that execute later passes to getTable.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  /**
   * The model keeps no internal state beyond its settings, so there is nothing to load here or to
   * save in saveInternals.
   */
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

  /**
   * Incoming settings are accepted without checks; they are only checked when configure calls
   * nodeSettings.validateSettings.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // NOOP
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * Nothing to clear, because execute keeps no results in fields.
   */
  @Override
  protected void reset() {

  }

  /**
   * One media type serves both the Accept header and the mapper calls in configure and execute.
   */
  private String getResponseType() {
    return "application/json";
  }

}
