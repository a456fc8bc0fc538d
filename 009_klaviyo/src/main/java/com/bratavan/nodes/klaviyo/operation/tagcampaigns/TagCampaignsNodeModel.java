package com.bratavan.nodes.klaviyo.operation.tagcampaigns;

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
 * This is the model implementation of a node that uses a POST request to add Campaigns to a Tag.
 *
 */
class TagCampaignsNodeModel extends WebUINodeModel<TagCampaignsNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(TagCampaignsNodeModel.class);

  /** Constructor for webUI nodes */
  @SuppressWarnings("unused")
  protected TagCampaignsNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, TagCampaignsNodeSettings.class);
  }

  /** Constructor for classic KNIME nodes */
  @SuppressWarnings("unused")
  protected TagCampaignsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, TagCampaignsNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final TagCampaignsNodeSettings modelSettings) throws Exception {
    // Without an input port the node uses the default connection; otherwise the first input's spec
    // supplies the base URL and interceptors, and must be a ConfigPortObjectSpec or the cast
    // fails.
    var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();

    var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/tags/{id}/relationships/campaigns";
        // The id is encoded before substitution so it stays inside the single {id} path segment;
        // configure() has already rejected a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();
    // The body setting is sent as JSON. OkHttp refuses a POST without a body, so an empty body
    // with no media type is sent when it is null.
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
    // Keeps credentials added by the connection's interceptors out of the debug log, since BODY
    // level logs every header.
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it logs the request as sent, after application interceptors have
    // run.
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
    // Blocks until the response arrives; network failures surface as IOException.
    final Response response = call.execute();

    // Check response status
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      
      // The error body is read in full so the node's failure message carries the server's
      // explanation.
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
      // With a connection input, it is passed through as the second output so further nodes can
      // reuse it.
      return new PortObject[] {responseTable, inObjects[0]};
    }

  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final TagCampaignsNodeSettings modelSettings)
      throws InvalidSettingsException {
    // Runs before any request, so missing required values fail at configure time.
    modelSettings.validateSettings();
    
    DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      // Output specs must mirror the ports returned by execute().
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }
}
