/*
 * Sends a PATCH request for one profile to a server whose address comes from an optional config
 * input port, and turns the response into a table. configure validates the settings and derives
 * the output table spec from the response mapper. execute builds the URL, body and HTTP client,
 * sends the request and rejects any unsuccessful status before mapping. When an input port exists,
 * it is passed through as the second output, so configure and execute must keep the same output
 * order.
 */
package com.bratavan.nodes.klaviyo.operation.updateprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class UpdateProfileNodeModel extends WebUINodeModel<UpdateProfileNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateProfileNodeModel.class);

  protected UpdateProfileNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, UpdateProfileNodeSettings.class);
  }

  protected UpdateProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, UpdateProfileNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final UpdateProfileNodeSettings modelSettings) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the default config is used; otherwise the first input's spec must be a
    // ConfigPortObjectSpec, or the cast throws.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/profiles/{id}";
    // The id is turned into text and passed through Utils.encodeUrlPathComponent before replacing
    // the placeholder; for example, id 42 gives "/api/profiles/42".
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    // HttpUrl.parse returns null for a string it cannot parse, so newBuilder would then throw a
    // NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (modelSettings.additionalFieldsProfileEnabled) {
      // Each entry adds another query parameter with the same name, so entries "a" and "b" give
      // two additional-fields[profile] parameters.
      Arrays.stream(modelSettings.additionalFieldsProfile)
          .forEach(value -> urlBuilder.addQueryParameter("additional-fields[profile]", value.text));
    }
    final HttpUrl url = urlBuilder.build();
    // The body setting is sent as JSON. OkHttp rejects a PATCH without a request body, so an
    // empty one is supplied when it is null.
    final RequestBody requestBody = modelSettings.body != null
            ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
            : RequestBody.create(new byte[0], null);
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its interceptors before the logging interceptor is registered.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor, it logs the request as sent, including headers that other
    // interceptors add.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("PATCH", requestBody);
    // The same response type sets the accept header and later tells the mapper how to read the
    // body.
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // A status outside 200–299 becomes an IOException with the code and any body text, e.g.
    // "Encountered HTTP status 404: ...".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    final BufferedDataTable responseTable =
        modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final UpdateProfileNodeSettings modelSettings) throws InvalidSettingsException {
    // Invalid settings throw InvalidSettingsException before any output spec is built.
    modelSettings.validateSettings();

    final DataTableSpec responseSpec =
        modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

    // These outputs mirror execute's results: the response table, plus the input spec when an
    // input port exists.
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }
}
