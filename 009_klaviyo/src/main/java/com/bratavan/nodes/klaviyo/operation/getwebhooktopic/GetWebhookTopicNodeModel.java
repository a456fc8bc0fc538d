/*
 * Sends one GET request for a single webhook topic, chosen by the configured id, and turns the
 * reply into a KNIME table. configure validates the settings and returns the table spec of the
 * selected response mapper. execute builds an OkHttp client, sends the request, fails on a
 * non-success status and hands the response to that same mapper. Both methods branch on
 * getNrInPorts: with no input port the default config spec supplies the server URL and
 * interceptors. Otherwise the spec of input port 0 supplies them, and that port object is passed
 * through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopic;

import com.bratavan.nodes.klaviyo.Utils;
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
 * WebUINodeModel for Get a webhook topic
 */
@SuppressWarnings("restriction")
class GetWebhookTopicNodeModel extends WebUINodeModel<GetWebhookTopicNodeSettings> {

  /** Logger */
  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebhookTopicNodeModel.class);

  /**
   * Constructor for WebUINodeModel
   * 
   * @param configuration node configuration
   */
  protected GetWebhookTopicNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetWebhookTopicNodeSettings.class);
  }

  /**
   * Constructor with explicit port types
   * 
   * @param inPortType port types for the input ports
   * @param outPortType port types for the output ports
   */
  protected GetWebhookTopicNodeModel(final PortType[] inPortType, final PortType[] outPortType) {
    super(inPortType, outPortType, GetWebhookTopicNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    final GetWebhookTopicNodeSettings modelSettings) throws Exception {

    // The config spec provides the base URL and adds its interceptors to the client; without an
    // input port ConfigPortObjectSpec.DEFAULT is used, and with one the spec of port 0 is cast to
    // ConfigPortObjectSpec.
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/webhook-topics/{id}";
    // The id goes through Utils.encodeUrlPathComponent before it replaces the {id} placeholder;
    // for an id needing no encoding, say abc, the path becomes /api/webhook-topics/abc.
    // String.valueOf would turn a null id into "null", which validateSettings in configure
    // rejects.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    // serverUrl and path are joined by plain concatenation, so the path is appended verbatim to
    // whatever getUrl returns.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse((serverUrl + path)).newBuilder();
    final HttpUrl url = urlBuilder.build();
    // Stays null because OkHttp rejects a request body for GET in method().
    RequestBody requestBody = null;
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Routes OkHttp's log lines to the node logger at debug level. BODY level includes headers and
    // bodies, and redacting Authorization keeps that header's value out of the log. It is added as
    // a network interceptor, so it sees each request as sent over the connection.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
      exec.setProgress("Sending request");
      requestBuilder.method("GET", requestBody);
    // The same media type string is later given to the response mapper, so what is requested and
    // how it is parsed agree.
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the response arrives; connection failures surface here as IOException and fail
    // the node.
    final Response response = call.execute();
    // A non-2xx status fails the node with the status and any body text, e.g. "Encountered HTTP
    // status 404: {...}"; an empty body leaves just the status.
    if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        final String bodyString = response.body().string();
        if (bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
        }
        throw new IOException(message);
    }
    // The mapper chosen by resultFormat turns the successful response into the output table,
    // either structured columns or raw body.
    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

    // Output order matches configure: the table first, then the unchanged input config port
    // object, so downstream nodes can reuse the same connection config.
    if (getNrInPorts() == 0) {
        return new PortObject[]{responseTable};
    } else {
        return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetWebhookTopicNodeSettings modelSettings)
      throws InvalidSettingsException {

    // Validating first makes a missing id, revision or format fail at configure time, before any
    // request is sent.
    modelSettings.validateSettings();

    // The spec comes from the same mapper execute uses, so the promised spec matches the produced
    // table; the port layout mirrors execute.
    final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
    } else {
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

  }


}
