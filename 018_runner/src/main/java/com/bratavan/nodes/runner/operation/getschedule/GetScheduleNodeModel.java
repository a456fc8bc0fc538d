/*
 * Fetches one schedule by id from a REST endpoint and turns the reply into a KNIME table.
 * configure checks the settings and derives the output spec from the response mapper chosen in
 * GetScheduleNodeSettings. execute then issues a GET to the schedule path with an OkHttp client
 * that carries the connection spec's interceptors and a debug-level body logger, and maps a
 * successful reply with that same mapper. If the node has an input port, that port's connection
 * spec gives the server URL and the input object is passed on as a second output; otherwise the
 * default connection spec is used.
 */
package com.bratavan.nodes.runner.operation.getschedule;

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

class GetScheduleNodeModel extends WebUINodeModel<GetScheduleNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetScheduleNodeModel.class);

  protected GetScheduleNodeModel(final WebUINodeConfiguration configuration) {
      super(configuration, GetScheduleNodeSettings.class);
  }

  /**
   * Takes explicit port types; the number of input ports given here decides whether execute reads
   * a connection input or falls back to the default connection spec.
   */
  protected GetScheduleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts, GetScheduleNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetScheduleNodeSettings modelSettings) throws Exception {
      final ConfigPortObjectSpec configPortObjectSpec;
      if (getNrInPorts() == 0) {
          configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
          configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }

      final String serverUrl = configPortObjectSpec.getUrl();

      // create path and map variables
      String path = "/schedule/{id}";

      // Encoding the id as a single path component keeps characters such as slashes or spaces
      // inside the {id} slot instead of changing the path's structure.
      path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

      // The base URL from the connection spec is prefixed verbatim, so any path it already has
      // stays in front of /schedule/.
      final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

      final HttpUrl url = urlBuilder.build();

      final RequestBody requestBody = null;

      final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

      configPortObjectSpec.addInterceptors(clientBuilder);

      // Registered below as a network interceptor, so it logs the exchange as sent over the wire,
      // with request and response bodies at debug level and the Authorization value masked.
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
      // A failed status becomes an IOException whose message carries the code and, when present,
      // the error body, so the reason appears in the node's error message.
      if (!response.isSuccessful()) {
          String message = "Encountered HTTP status " + response.code();
          String bodyString = response.body().string();
          if (bodyString != null && !bodyString.isEmpty()) {
              message += ": " + bodyString;
          }
          throw new IOException(message);
      }
      BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
      // Same branching as configure, so execute returns exactly the ports that configure
      // announced: the table alone, or the table followed by the input connection object.
      if (getNrInPorts() == 0) {
          return new PortObject[] { responseTable };
      } else {
          return new PortObject[] { responseTable, inObjects[0] };
      }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetScheduleNodeSettings modelSettings) throws InvalidSettingsException {
      // Rejects a missing id or result format before any spec is computed, so misconfigured nodes
      // never reach execute.
      modelSettings.validateSettings();
      final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
      if (getNrInPorts() == 0) {
          return new PortObjectSpec[] { responseSpec };
      } else {
          return new PortObjectSpec[] { responseSpec, inSpecs[0] };
      }
  }

}
