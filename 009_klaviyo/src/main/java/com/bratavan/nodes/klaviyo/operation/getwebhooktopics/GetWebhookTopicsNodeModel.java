/*
 * Sends one GET request for the list of all webhook topics and turns the reply into a KNIME table.
 * Unlike the single-topic node, the path has no id, and only the revision and accept headers vary.
 * configure validates the settings and returns the selected mapper's spec. execute builds an
 * OkHttp client from the config spec, sends one request, fails on a non-success status and maps
 * the single response. The config spec comes from input port 0 when that port exists, and that
 * port object is then passed through as a second output; otherwise the default spec is used.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopics;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * WebUINodeModel for Get all webhook topics
 */
@SuppressWarnings("restriction")
class GetWebhookTopicsNodeModel extends WebUINodeModel<GetWebhookTopicsNodeSettings> {

  /** Logger */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebhookTopicsNodeModel.class);

  /**
   * Constructor for WebUINodeModel
   * 
   * @param configuration node configuration
   */
  protected GetWebhookTopicsNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetWebhookTopicsNodeSettings.class);
  }

  /**
   * Constructor with explicit port types
   * 
   * @param inPortType port types for the input ports
   * @param outPortType port types for the output ports
   */
  protected GetWebhookTopicsNodeModel(final PortType[] inPortType, final PortType[] outPortType) {
    super(inPortType, outPortType, GetWebhookTopicsNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    final GetWebhookTopicsNodeSettings modelSettings) throws Exception {

    // Without an input port ConfigPortObjectSpec.DEFAULT provides URL and interceptors; with one,
    // the spec of port 0 is cast to ConfigPortObjectSpec.
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    // A fixed path with no placeholders; execute sends exactly one request and maps exactly one
    // response.
    final String path = "/api/webhook-topics";
    // Joined by plain concatenation, so the path is appended verbatim to whatever getUrl returns.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse((serverUrl + path)).newBuilder();
    final HttpUrl url = urlBuilder.build();
    // Kept null because OkHttp's method() rejects a body for GET.
    RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Debug-level logging of headers and bodies through the node logger, with the Authorization
    // value redacted; as a network interceptor it sees each request as sent over the connection.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
      exec.setProgress("Sending request");
      requestBuilder.method("GET", requestBody);
    // The same media type is passed to the mapper after the call, keeping request and parsing
    // consistent.
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the response arrives; connection failures surface here as IOException.
    final Response response = call.execute();
    // Non-2xx status fails the node with the code and any body, e.g. "Encountered HTTP status 401:
    // {...}"; an empty body leaves only the status.
    if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        final String bodyString = response.body().string();
        if (bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
        }
        throw new IOException(message);
    }
    // The mapper chosen by resultFormat builds the output table from the successful response.
    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

    // Output order mirrors configure: table first, then the input config port object unchanged for
    // downstream reuse.
    if (getNrInPorts() == 0) {
        return new PortObject[]{responseTable};
    } else {
        return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetWebhookTopicsNodeSettings modelSettings)
      throws InvalidSettingsException {

    // Validation first, so a missing revision or format fails before any request is attempted.
    modelSettings.validateSettings();

    // Uses the same mapper as execute so the configured spec matches the executed table; the port
    // layout mirrors execute.
    final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
    } else {
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

  }


}
