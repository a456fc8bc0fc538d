package com.bratavan.nodes.klaviyo.operation.tagflows;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of a node that uses a POST request to add Flows to a Tag.
 *
 */
class TagFlowsNodeModel extends WebUINodeModel<TagFlowsNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(TagFlowsNodeModel.class);

  /** Constructor for webUI nodes */
  @SuppressWarnings("unused")
  protected TagFlowsNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, TagFlowsNodeSettings.class);
  }

  /** Constructor for classic KNIME nodes */
  @SuppressWarnings("unused")
  protected TagFlowsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, TagFlowsNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final TagFlowsNodeSettings modelSettings) throws Exception {
    // Without an input port the default connection is used; otherwise the first input's spec
    // provides the URL and interceptors and must be a ConfigPortObjectSpec.
    var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();

    var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/tags/{id}/relationships/flows";
        // Encoding the id before substitution keeps it within the {id} segment; configure()
        // already rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();
    // The body setting is sent as JSON. OkHttp rejects POST requests without a body, hence the
    // empty body with no media type when it is null.
    final RequestBody requestBody = modelSettings.body != null
            ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
            : RequestBody.create(new byte[0], null);

    // Create client builder
    final var clientBuilder = new OkHttpClient().newBuilder();
    
    // add the interceptors of the connection configuration
    configPortObjectSpec.addInterceptors(clientBuilder);

    // configure logging
    final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // BODY level logs all headers, so Authorization is redacted to keep credentials from the
    // connection's interceptors out of the log.
    loggingInterceptor.redactHeader("Authorization");
    // Registered as a network interceptor, it logs the request after application interceptors have
    // changed it.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    
    // build the HTTP client
    final var client = clientBuilder.build();

    // Create request builder
    final var requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    // configure request body
    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
  
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

    // build the request
    final Request request = requestBuilder.build();

    // Send the request and wait for the response.
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocking call; connection failures are thrown as IOException.
    final Response response = call.execute();

    // Check response status
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      
      // The full error body is appended so the failure message shows the server's reason.
      var responseBody = response.body().string();
      if (responseBody != null && !responseBody.isEmpty()) {
        message += ": " + responseBody;
      }
      
      throw new IOException(message);
    }

    var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      // A connection input is passed through as the second output so later nodes can reuse it.
      return new PortObject[] {responseTable, inObjects[0]};
    }

  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final TagFlowsNodeSettings modelSettings)
      throws InvalidSettingsException {
    // Validation here makes missing required values fail before any request is sent.
    modelSettings.validateSettings();
    
    DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      // These specs must match the ports execute() returns.
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }
}
