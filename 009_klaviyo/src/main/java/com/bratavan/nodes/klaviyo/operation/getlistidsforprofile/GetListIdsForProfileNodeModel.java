/*
 * Fetches the lists related to one profile with a single GET call and turns the answer into a
 * KNIME table. configure checks the settings and asks their response mapper for the output spec.
 * execute resolves the server and interceptors from the optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is none. It then parses a successful reply with that
 * same mapper and response type. Outputs are the response, plus the untouched input when an input
 * port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsforprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class GetListIdsForProfileNodeModel extends WebUINodeModel<GetListIdsForProfileNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListIdsForProfileNodeModel.class);

  protected GetListIdsForProfileNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetListIdsForProfileNodeSettings.class);
  }

  protected GetListIdsForProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, GetListIdsForProfileNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetListIdsForProfileNodeSettings modelSettings) throws Exception {

    /* Get server URL and authorization from port object, if applicable */
    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // Assumes the first input carries a ConfigPortObjectSpec; any other spec type fails the
      // cast.
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    /* Initialize HTTP methods */
    final var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/profiles/{id}/relationships/lists";
    // A null id becomes the text null through String.valueOf and is encoded like any other value
    // before filling {id}.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

    // If serverUrl lacks an http or https scheme, parse yields null and the following newBuilder
    // call throws NullPointerException.
    final var url = HttpUrl.parse(serverUrl + path);
    final var urlBuilder = url.newBuilder();

    // No query parameters are added, so this URL equals the parsed one.
    final HttpUrl url1 = urlBuilder.build();
    final RequestBody requestBody = null;

    final var clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Full request and response bodies reach the debug log, and only the Authorization header
    // value is hidden.
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    var client = clientBuilder.build();
    final var requestBuilder = new Request.Builder();

    requestBuilder.url(url1);

    exec.setProgress("Sending request");

    final String method = "GET";
    requestBuilder.method(method, requestBody);

    final String responseType = modelSettings.getResponseType();
    requestBuilder.header("accept", responseType);
    // revision sends the settings' API revision on every call, next to the accept header that the
    // mapper's response type also drives.
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

    final var request = requestBuilder.build();
    final var call = client.newCall(request);

    exec.setProgress("Receiving response");

    /* Send request */
    final var response = call.execute();
    // A failed status reads the whole error body into the message, for example Encountered HTTP
    // status 404 followed by the body, and aborts with IOException.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      final var body = response.body().string();
      if (body != null && !body.isEmpty()) {
        message += ": " + body;
      }
      throw new IOException(message);
    }

    /* Generate response table from response */
    BufferedDataTable responseTable = modelSettings.getResponseMapper() //
        .getTable(exec, response, modelSettings.getResponseType());


    /* Return response and pass through input */
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    }
    // The config input is forwarded unchanged as the second output, matching the two specs
    // configure returns.
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetListIdsForProfileNodeSettings modelSettings) throws InvalidSettingsException {

    // Settings are checked before the spec is built, so a bad setting stops configuration with
    // InvalidSettingsException.
    modelSettings.validateSettings();

    /* Generate response table spec */
    DataTableSpec responseSpec = modelSettings.getResponseMapper() //
        .getSpec(modelSettings.getResponseType());

    /* Return response spec, pass through input, if applicable */
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    }
    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
  }
}
