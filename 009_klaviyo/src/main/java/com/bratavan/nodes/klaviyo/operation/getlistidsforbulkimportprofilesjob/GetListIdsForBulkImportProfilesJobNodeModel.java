/*
 * Sends one GET request for the lists related to a profile bulk import job and turns the reply
 * into a KNIME table. configure validates the settings and gets the table spec from the settings'
 * response mapper. execute takes the server URL and interceptors from the optional config port, or
 * from ConfigPortObjectSpec.DEFAULT when there is no port, and feeds a successful response to the
 * same mapper with the same response type. Both methods return the response first and, when an
 * input port exists, pass that input through second.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsforbulkimportprofilesjob;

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

class GetListIdsForBulkImportProfilesJobNodeModel extends WebUINodeModel<GetListIdsForBulkImportProfilesJobNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListIdsForBulkImportProfilesJobNodeModel.class);

  protected GetListIdsForBulkImportProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetListIdsForBulkImportProfilesJobNodeSettings.class);
  }

  /**
   * With zero input ports, execute uses the default config and both methods emit only the response
   * table.
   */
  protected GetListIdsForBulkImportProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, GetListIdsForBulkImportProfilesJobNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetListIdsForBulkImportProfilesJobNodeSettings modelSettings) throws Exception {

    /* Get server URL and authorization from port object, if applicable */
    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // The first port's spec must be a ConfigPortObjectSpec, or this cast throws
      // ClassCastException.
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    /* Initialize HTTP methods */
    final var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/profile-bulk-import-jobs/{id}/relationships/lists";
    // String.valueOf turns a null id into the text null, and the result goes through
    // Utils.encodeUrlPathComponent before it replaces {id}.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

    // The joined string must be an absolute http or https URL; otherwise HttpUrl.parse returns
    // null and newBuilder throws NullPointerException.
    final var url = HttpUrl.parse(serverUrl + path);
    final var urlBuilder = url.newBuilder();

    final HttpUrl url1 = urlBuilder.build();
    // OkHttp refuses a request body for GET, so none is set.
    final RequestBody requestBody = null;

    final var clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Bodies and headers are logged at debug level with the Authorization value masked, and as a
    // network interceptor it logs the request as sent.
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
    // The same response type is later handed to the mapper, so the accept header and the parsing
    // agree.
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

    final var request = requestBuilder.build();
    final var call = client.newCall(request);

    exec.setProgress("Receiving response");

    /* Send request */
    final var response = call.execute();
    // Any status outside 200 to 299 fails the node with an IOException that carries the status
    // and, if present, the error body.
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
    return new PortObject[] {responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetListIdsForBulkImportProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {

    // Invalid settings throw InvalidSettingsException here, before any spec is built.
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
