/*
 * Builds and sends one GET request to the reviews endpoint and turns the reply into a table.
 * execute reads the server URL and client interceptors from the connection spec, which comes from
 * the first input port, or from a default when the node has no input. It adds query parameters for
 * each enabled option in the settings and hands a successful response to the mapper the settings
 * select. configure runs the same settings validation and returns matching specs, so both methods
 * must keep the same output order: the response table first, then the passed-through input, if
 * there is one.
 */
package com.bratavan.nodes.klaviyo.operation.getreviews;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetReviewsNodeModel extends WebUINodeModel<GetReviewsNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetReviewsNodeModel.class);

  /**
   * @param configuration node configuration
   */
  protected GetReviewsNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetReviewsNodeSettings.class);
  }

  /**
   * @param inPortTypes the input port types
   * @param outPortTypes the output port types
   */
  protected GetReviewsNodeModel(final PortType[] inPortTypes,
      final PortType[] outPortTypes) {
    super(inPortTypes, outPortTypes, GetReviewsNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetReviewsNodeSettings modelSettings) throws Exception {

    // With no input port the default connection spec is used; otherwise the first input's spec
    // must be a ConfigPortObjectSpec or the cast throws.
    final ConfigPortObjectSpec configPortObjectSpec =
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec)inObjects[0].getSpec();

    final var serverUrl = configPortObjectSpec.getUrl();
    final var path = "/api/reviews";

    // Create URL
    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (modelSettings.fieldsEventEnabled) {
      Arrays.stream(modelSettings.fieldsEvent).forEach(
          v -> urlBuilder.addQueryParameter("fields[event]", v.text));
    }
    if (modelSettings.fieldsReviewEnabled) {
      Arrays.stream(modelSettings.fieldsReview).forEach(
          v -> urlBuilder.addQueryParameter("fields[review]", v.text));
    }
    if (modelSettings.filterEnabled) {
      urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
    }
    if (modelSettings.includeEnabled) {
      Arrays.stream(modelSettings.include).forEach(
          v -> urlBuilder.addQueryParameter("include", v.text));
    }
    if (modelSettings.pageCursorEnabled) {
      urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
    }
    if (modelSettings.pageSizeEnabled) {
      urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
    }
    if (modelSettings.sortEnabled) {
      urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
    }
    final var url = urlBuilder.build();

    // Request body
    final RequestBody requestBody = null;

    // HTTP client
    final var clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Added as a network interceptor after the spec's interceptors, so the log shows headers as
    // they go on the wire. BODY level writes full request and response bodies at debug level, and
    // redacting Authorization keeps that header's value out of the log.
    final var logging = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    logging.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(logging);
    final var client = clientBuilder.build();

    // Request
    final var requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);

    // The same media type is handed to the mapper later, so the reply is parsed as the type that
    // was asked for.
    requestBuilder.header("accept", modelSettings.getResponseType());

    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

    final var request = requestBuilder.build();

    // Execute
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // Check status code
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      final var body = response.body();
      final var bodyString = body.string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    final var responseTable =
        modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    // When an input exists it is returned unchanged as the second output.
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    } else {
      return new PortObject[]{responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetReviewsNodeSettings modelSettings) throws InvalidSettingsException {

    // Fails configuration early on an empty revision or result format, before any spec is built.
    modelSettings.validateSettings();
    final var responseSpec =
        modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    } else {
      return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
  }

}
