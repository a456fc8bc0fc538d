/*
 * Sends one GET request to resolve a short id within an organization and turns the JSON response
 * into a table. configure validates the settings in nodeSettings and asks the selected response
 * mapper for the output table spec. execute takes the base URL from the incoming config port spec
 * and appends the path with both encoded setting values. It sends the request through OkHttp with
 * the spec's interceptors plus a debug logger, then maps the response with the same mapper. The
 * input config object is passed through to the second output. Settings reach this class only
 * through nodeSettings, filled by loadValidatedSettingsFrom and written by saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveashortid;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

/**
 * This is the model implementation of ResolveAShortId.
 * Resolve short id
 */
class ResolveAShortIdNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ResolveAShortIdNodeModel.class);

  private final ResolveAShortIdNodeSettings nodeSettings = new ResolveAShortIdNodeSettings();

      protected ResolveAShortIdNodeModel(PortType[] inPorts, PortType[] outPorts) {
          super(inPorts, outPorts);
      }

      @Override
      protected PortObject[] execute(
              PortObject[] inObjects,
              ExecutionContext exec)
              throws Exception {
          ConfigPortObjectSpec configPortObjectSpec;
          // With no in port, a default config spec supplies the server URL. Otherwise the spec of
          // the first input object is cast to ConfigPortObjectSpec.
          if (getNrInPorts() == 0) { // no inport
              configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
          } else {
              configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
          }
          final String serverUrl = configPortObjectSpec.getUrl();

          // Each placeholder is replaced by its setting passed through
          // Utils.encodeUrlPathComponent. String.valueOf turns a null setting into the text null.
          String path = "/api/0/organizations/{organization_id_or_slug}/shortids/{short_id}/";
          path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
          path = path.replace("{short_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.shortId())));
          // The path already begins with a slash and the two strings are joined as they are, so a
          // serverUrl ending in a slash gives a double slash before api.
          HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


          HttpUrl url = urlBuilder.build();
          RequestBody requestBody = null;
          OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
          // Interceptors from the config spec are registered on the builder before the logging
          // interceptor is added.
          configPortObjectSpec.addInterceptors(clientBuilder);

          // At BODY level, request and response headers and bodies are logged at debug level, with
          // the Authorization header's value redacted. As a network interceptor it sees the
          // request as sent, including headers added by the spec's interceptors.
          HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
          loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
          loggingInterceptor.redactHeader("Authorization");
          clientBuilder.addNetworkInterceptor(loggingInterceptor);
          OkHttpClient client = clientBuilder.build();

          Request.Builder requestBuilder = new Request.Builder();
          requestBuilder.url(url);
          exec.setProgress("Sending request");
          // GET carries no body, so requestBody stays null; OkHttp refuses a non-null body for
          // GET.
          requestBuilder.method("GET", requestBody);
          // The Accept header always comes from getResponseType, the same type the mapper receives
          // when building the table and spec.
          requestBuilder.header("accept", getResponseType());
          Request request = requestBuilder.build();

          Call call = client.newCall(request);
          exec.setProgress("Receiving response");
          Response response = call.execute();
          // Any status outside 200 to 299 becomes an IOException carrying the status code and,
          // when non-empty, the response body text. For example, a 404 with a body gives
          // "Encountered HTTP status 404: " followed by that body.
          if (!response.isSuccessful()) {
              String message = "Encountered HTTP status " + response.code();
              String bodyString = response.body().string();
              if (bodyString != null && !bodyString.isEmpty()) {
                  message += ": " + bodyString;
              }
              throw new IOException(message);
          }

          // The table is built by the mapper chosen by resultFormat, the same lookup configure
          // used for the output spec.
          final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
          if (getNrInPorts() == 0) { //no inport
              return new PortObject[]{ responseTable};
          }
          return new PortObject[]{ responseTable, inObjects[0]};
      }

      @Override
      protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
          try {
              nodeSettings.validateSettings();
          } catch (InvalidSettingsException e) {
              // Any validation failure is replaced by one generic message, so the specific missing
              // field is not named at this point.
              throw new InvalidSettingsException("Missing configuration – please configure the node.");
          }
          final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
          if (getNrInPorts() == 0) { //no inport
              return new PortObjectSpec[]{responseSpec};
          }
          // The second output spec is the incoming config spec unchanged, matching the object
          // execute forwards.
          return new PortObjectSpec[]{responseSpec, inSpecs[0]};
      }

      @Override
      protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

      @Override
      protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

      @Override
      protected void saveSettingsTo(final NodeSettingsWO settings) {
          nodeSettings.saveSettingsTo(settings);
      }

      @Override
      protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

      @Override
      protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
          // Values are stored here without checks; configure runs validateSettings before the node
          // can execute.
          nodeSettings.loadSettingsFrom(settings);
      }

      @Override
      protected void reset() {}

      private String getResponseType() {
          return "application/json";
      }
}
