/*
 * Turns node settings into an HTTP GET against a list's tags endpoint and maps the reply into a
 * data table. configure validates the settings and derives the output spec from the response
 * mapper. execute builds the URL from the server URL of an optional config input port, or a
 * default, and adds optional tag field filters. It sends the request through an OkHttp client
 * carrying that config's interceptors plus debug logging, then converts a successful response.
 * When an input port exists, its object or spec is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforlist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetTagsForListNodeModel extends WebUINodeModel<GetTagsForListNodeSettings> {
  private static final NodeLogger LOGGER = org.knime.core.node.NodeLogger
      .getLogger(GetTagsForListNodeModel.class);

  /**
   * Instantiate a new node model with the given configuration.
   *
   * @param configuration the configuration for the node
   */
  protected GetTagsForListNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetTagsForListNodeSettings.class);
  }

  /**
   * Instantiate a new node model with the given port types.
   * 
   * @param inPorts - the port types for the input ports of the node, in order
   * @param outPorts - the port types for the output ports of the node, in order
   */
  protected GetTagsForListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, GetTagsForListNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetTagsForListNodeSettings modelSettings) throws Exception {

    // Construct url
    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port, the default config supplies both the server URL and the interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/lists/{id}/tags";
    // The id is turned into text and path-encoded before substitution, so reserved characters in
    // it cannot alter the path structure.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

    // HttpUrl.parse yields null for an unparsable URL, so a malformed server URL fails here with a
    // NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    if (modelSettings.fieldsTagEnabled) {
      // Each selected field adds its own repeated parameter; two entries a and b produce
      // fields[tag]=a&fields[tag]=b.
      Arrays.stream(modelSettings.fieldsTag).forEach(value -> {
        urlBuilder.addQueryParameter("fields[tag]", value.text);
      });
    }
    final HttpUrl url = urlBuilder.build();

    // Construct body
    RequestBody body = null;
    

    // Construct client
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
      message -> LOGGER.debug(message)
    );
    // BODY level writes full request and response bodies to the debug log.
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Keeps the credential header out of those logged lines.
    httpLoggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it sees the request as finally sent, after the config's
    // interceptors have added their headers.
    clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
    
    final OkHttpClient client = clientBuilder.build();

    // Construct request
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    // GET requires a null body; OkHttp rejects a GET that has a body.
    requestBuilder.method("GET", body);
    // The same response type is later handed to the mapper, so the parsing matches the requested
    // format.
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    final Request request = requestBuilder.build();

    // Send request
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any non-2xx status fails the node, with the response text appended to the message when it is
    // non-empty.
    if (!response.isSuccessful()) {
      String exceptionMessage = "Encountered HTTP status " + response.code();
      String responseBody = response.body().string();
      if (responseBody != null && !responseBody.isEmpty()) {
        exceptionMessage += ": " + responseBody;
      }
      throw new IOException(exceptionMessage);
    }
    
    BufferedDataTable responseTable = modelSettings.getResponseMapper()
        .getTable(exec, response, modelSettings.getResponseType());
    // The output count follows the input count, and the config port object is forwarded unchanged
    // for downstream nodes.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    return new PortObject[] { responseTable, inObjects[0] };
    
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetTagsForListNodeSettings modelSettings) throws InvalidSettingsException {
    // Invalid settings stop the node at configuration time, before any request is sent.
    modelSettings.validateSettings();
    DataTableSpec responseSpec = modelSettings.getResponseMapper()
        .getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }
}
