/*
 * Fetches statistics for one run from a REST endpoint and turns the reply into a KNIME table.
 * configure validates the settings and takes the table spec from the chosen response mapper.
 * execute builds a GET request to the run's stats path and sends it through an OkHttp client that
 * carries the connection spec's interceptors plus body-level debug logging, then hands a
 * successful reply to that same mapper. When the node has an input port, its connection object
 * supplies the server URL and is passed through as a second output; without one the default
 * connection spec is used.
 */
package com.bratavan.nodes.runner.operation.getrunstats;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class GetRunStatsNodeModel extends WebUINodeModel<GetRunStatsNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRunStatsNodeModel.class);

  /**
   * Builds the model from a declarative node configuration that defines the ports, and binds
   * GetRunStatsNodeSettings so the framework can load and save the dialog values.
   */
  protected GetRunStatsNodeModel(final WebUINodeConfiguration configuration) {
      super(configuration, GetRunStatsNodeSettings.class);
  }

  protected GetRunStatsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts, GetRunStatsNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetRunStatsNodeSettings modelSettings) throws Exception {
      final ConfigPortObjectSpec configPortObjectSpec;
      if (getNrInPorts() == 0) {
          configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
          // The first input carries the connection settings; its spec, not any table data, holds
          // the server URL and the interceptors used below.
          configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }

      final String serverUrl = configPortObjectSpec.getUrl();

      // create path and map variables
      String path = "/run/{id}/stats";

      // The id is percent-encoded as one path segment, so characters such as a slash cannot split
      // the path; String.valueOf turns a null id into the text "null", which validateSettings in
      // configure rejects beforehand.
      path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

      final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

      final HttpUrl url = urlBuilder.build();

      final RequestBody requestBody = null;

      final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

      configPortObjectSpec.addInterceptors(clientBuilder);

      // At BODY level both request and response bodies go to the debug log, so the Authorization
      // header is redacted to keep credentials out of it.
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      loggingInterceptor.redactHeader("Authorization");

      // Create a OkHttpClient with the logging interceptor
      clientBuilder.addNetworkInterceptor(loggingInterceptor);
      final OkHttpClient client = clientBuilder.build();

      final Request.Builder requestBuilder = new Request.Builder();

      requestBuilder.url(url);
      exec.setProgress("Sending request");
      requestBuilder.method("GET", requestBody);
      requestBuilder.header("accept", modelSettings.getResponseType());

      final Request request = requestBuilder.build();
      final Call call = client.newCall(request);

      exec.setProgress("Receiving response");

      final Response response = call.execute();
      // Any status outside 200–299 fails the node; for example a 404 whose body is "not found"
      // gives the message "Encountered HTTP status 404: not found".
      if (!response.isSuccessful()) {
          String message = "Encountered HTTP status " + response.code();
          String bodyString = response.body().string();
          if (bodyString != null && !bodyString.isEmpty()) {
              message += ": " + bodyString;
          }
          throw new IOException(message);
      }
      BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
      // The output layout must match configure: the table first, then the unchanged input
      // connection object so later nodes can reuse the same connection.
      if (getNrInPorts() == 0) {
          return new PortObject[] { responseTable };
      } else {
          return new PortObject[] { responseTable, inObjects[0] };
      }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetRunStatsNodeSettings modelSettings) throws InvalidSettingsException {
      // Validation runs before the spec is built, so a missing id or format stops configuration
      // with a readable message instead of failing during execution.
      modelSettings.validateSettings();
      final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
      if (getNrInPorts() == 0) {
          return new PortObjectSpec[] { responseSpec };
      } else {
          return new PortObjectSpec[] { responseSpec, inSpecs[0] };
      }
  }

}
