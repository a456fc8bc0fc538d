/*
 * Fetches the updates resource over HTTP and maps the response into a KNIME table. execute picks
 * the base URL from the config input port, or a default spec when the node has none. It builds a
 * GET with an Accept header and debug logging, raises an IOException for an error status and lets
 * the selected mapper read the response. configure asks the same mapper for the table spec, so
 * execute and configure must emit ports in the same order: the table, then the config input when
 * one exists.
 */
package com.bratavan.nodes.hackernews.v0.operation.getupdates;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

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

class GetUpdatesNodeModel extends WebUINodeModel<GetUpdatesNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUpdatesNodeModel.class);

  protected GetUpdatesNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetUpdatesNodeSettings.class);
  }

  protected GetUpdatesNodeModel(final PortType[] inputPortTypes, final PortType[] outputPortTypes) {
    super(inputPortTypes, outputPortTypes, GetUpdatesNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetUpdatesNodeSettings modelSettings) throws Exception {
    // Checked first, so no request is sent when the license check throws.
    LicenseChecker.checkLicense();

    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // Requires the first input's spec to be a ConfigPortObjectSpec; any other type fails the
      // cast.
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    String urlString = configPortObjectSpec.getUrl();
    String urlPath = "/updates.json";

    // Appended as text: a base URL B becomes B + "/updates.json". HttpUrl.parse returns null when
    // the result is not a parsable HTTP or HTTPS URL.
    urlString += urlPath;
    HttpUrl.Builder urlBuilder = HttpUrl.parse(urlString).newBuilder();
    HttpUrl url = urlBuilder.build();

    // Must stay null, since OkHttp throws when a GET is given a body.
    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    // Logs full headers and bodies through the node logger at debug level, as seen on the network.
    final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    clientBuilder.addNetworkInterceptor(logging);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The Accept value is fixed to "application/json" by getResponseType and is reused when
    // mapping the response.
    requestBuilder.header("accept", getResponseType(modelSettings));

    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    Response response = call.execute();

    // A non-2xx status throws IOException. A 500 with body "error" gives "Encountered HTTP status
    // 500: error", and an empty body adds nothing after the code.
    if(!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String responseBody = response.body().string();
      if(responseBody != null && !responseBody.isEmpty()) {
        message += ": " + responseBody;
      }
      throw new IOException(message);
    }

    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, getResponseType(modelSettings));

    if(getNrInPorts() == 0) {
      return new PortObject[]{ responseTable };
    } else {
      // The config port object passes through untouched as the second output, in the slot
      // configure declares.
      return new PortObject[]{ responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetUpdatesNodeSettings modelSettings) throws
      InvalidSettingsException {
    // Fails with InvalidSettingsException on a missing format before the mapper is looked up.
    modelSettings.validateSettings();

    final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));

    if(getNrInPorts() == 0) {
      return new PortObjectSpec[]{ responseSpec };
    } else {
      return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }
  }

  private String getResponseType(final GetUpdatesNodeSettings modelSettings) {
    return "application/json";
  }
}
