/*
 * Fetches the top-stories list over HTTP and turns the response into a table for a KNIME node.
 * execute takes the base URL from the optional config input, or from a default when there is no
 * input port. It sends a GET with an Accept header, fails on an error status and hands the
 * response to the mapper chosen in the settings. configure derives the output spec from that same
 * mapper. Both methods therefore return the same port order: the table first, then the forwarded
 * config port when there is an input.
 */
package com.bratavan.nodes.hackernews.v0.operation.gettopstories;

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

class GetTopStoriesNodeModel extends WebUINodeModel<GetTopStoriesNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTopStoriesNodeModel.class);

  protected GetTopStoriesNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetTopStoriesNodeSettings.class);
  }

  protected GetTopStoriesNodeModel(final PortType[] inputPortTypes, final PortType[] outputPortTypes) {
    super(inputPortTypes, outputPortTypes, GetTopStoriesNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetTopStoriesNodeSettings modelSettings) throws Exception {
    // The license is checked before any network work, so an unlicensed run fails without sending a
    // request.
    LicenseChecker.checkLicense();

    final ConfigPortObjectSpec configPortObjectSpec;
    // The first input, when present, must carry a ConfigPortObjectSpec or the cast fails.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    String urlString = configPortObjectSpec.getUrl();
    String urlPath = "/topstories.json";

    // The path is joined as plain text, so a base URL B yields B + "/topstories.json".
    // HttpUrl.parse returns null for a string it cannot parse.
    urlString += urlPath;
    HttpUrl.Builder urlBuilder = HttpUrl.parse(urlString).newBuilder();
    HttpUrl url = urlBuilder.build();

    // OkHttp rejects a GET that carries a body, so the body stays null.
    RequestBody requestBody = null;

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    // At BODY level, request and response headers and bodies go to the debug log.
    final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    clientBuilder.addNetworkInterceptor(logging);

    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // getResponseType returns "application/json" whatever the settings hold. The same value is
    // passed to the mapper below.
    requestBuilder.header("accept", getResponseType(modelSettings));

    Request request = requestBuilder.build();
    Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    Response response = call.execute();

    // Any status outside 200–299 becomes an IOException. For example, a 404 with body "not found"
    // gives "Encountered HTTP status 404: not found", and an empty body leaves only the status.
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
      // The config input is forwarded unchanged as the second output, matching the specs from
      // configure.
      return new PortObject[]{ responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTopStoriesNodeSettings modelSettings) throws
      InvalidSettingsException {
    // Validation runs before the mapper lookup, so a missing format gives a readable
    // InvalidSettingsException rather than a failed lookup.
    modelSettings.validateSettings();

    final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));

    if(getNrInPorts() == 0) {
      return new PortObjectSpec[]{ responseSpec };
    } else {
      return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }
  }

  private String getResponseType(final GetTopStoriesNodeSettings modelSettings) {
    return "application/json";
  }
}
