/*
 * Runs one GET request against the issue endpoint of REST API version 3 and turns the JSON reply
 * into a KNIME table. configure checks the settings and predicts the output spec from the selected
 * response mapper. execute builds the URL from the same settings, sends the request through an
 * OkHttp client prepared by the connection config, and hands the response to that mapper. The
 * connection config comes from the optional first input port, or from ConfigPortObjectSpec.DEFAULT
 * when the node has no input. When the input exists, the config is passed on as a second output,
 * so the outputs mirror the inputs.
 */
package com.bratavan.nodes.jira.v3.operation.getissue;

import com.bratavan.nodes.jira.v3.Utils;
import com.bratavan.nodes.jira.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class GetIssueNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetIssueNodeModel.class);

    /**
     * Holds every user setting and is the only mutable state of the model.
     * loadValidatedSettingsFrom fills it, saveSettingsTo writes it back, and configure and execute
     * read it.
     */
    private final GetIssueNodeSettings nodeSettings;
    
    protected GetIssueNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);

        nodeSettings = new GetIssueNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
      // With no input port the default config is used. Otherwise the first input's spec is cast to
      // ConfigPortObjectSpec, so an input carrying another spec type fails here with a
      // ClassCastException.
      final ConfigPortObjectSpec configPortObjectSpec;
      if (getNrInPorts() == 0) {
        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }
      final String serverUrl = configPortObjectSpec.getUrl();

      /* Replace path parameters in path */
      String path = "/rest/api/3/issue/{issueIdOrKey}";
      // configure has already rejected a null or empty value, so String.valueOf does not produce
      // the text "null" for the path here.
      path = path.replace("{issueIdOrKey}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueIdOrKey())));

      /* Build URL */
      HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
      // Each optional query parameter is added only when its enabled flag is set. Array settings
      // add one repeated parameter per element, so fields {"summary","status"} becomes
      // fields=summary&fields=status.
      if (nodeSettings.fieldsEnabled()) {
        Arrays.stream(nodeSettings.fields()).forEach((value) -> urlBuilder.addQueryParameter("fields", value));
      }
      if (nodeSettings.fieldsByKeysEnabled()) {
        // Boolean settings are sent as the text "true" or "false" through String.valueOf.
        urlBuilder.addQueryParameter("fieldsByKeys", String.valueOf(nodeSettings.fieldsByKeys()));
      }
      if (nodeSettings.expandEnabled()) {
        urlBuilder.addQueryParameter("expand", String.valueOf(nodeSettings.expand()));
      }
      if (nodeSettings.propertiesEnabled()) {
        Arrays.stream(nodeSettings.properties()).forEach((value) -> urlBuilder.addQueryParameter("properties", value));
      }
      if (nodeSettings.updateHistoryEnabled()) {
        urlBuilder.addQueryParameter("updateHistory", String.valueOf(nodeSettings.updateHistory()));
      }
      if (nodeSettings.failFastEnabled()) {
        urlBuilder.addQueryParameter("failFast", String.valueOf(nodeSettings.failFast()));
      }
      HttpUrl url = urlBuilder.build();

      /* Build request */
      RequestBody requestBody = null;
      // Starts from a default client's builder and lets the config spec add its interceptors. The
      // logging interceptor is added as a network interceptor, so it sees the request as actually
      // sent, including headers that earlier interceptors add.
      OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
      configPortObjectSpec.addInterceptors(httpClientBuilder);
      // Headers and full bodies are logged at debug level through the node logger, with the value
      // of the Authorization header redacted.
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      loggingInterceptor.redactHeader("Authorization");
      httpClientBuilder.addNetworkInterceptor(loggingInterceptor);
      OkHttpClient client = httpClientBuilder.build();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      exec.setProgress("Sending request");
      // OkHttp rejects a body on GET, so the request body must stay null.
      requestBuilder.method("GET", requestBody);
      // The Accept header and the mapper call below use the same getResponseType value, so the
      // requested format and the parser agree.
      requestBuilder.header("accept", this.getResponseType());
      Request request = requestBuilder.build();
      Call call = client.newCall(request);

      exec.setProgress("Receiving response");
      // This is a blocking call. Network failures surface as IOException and fail the node.
      Response response = call.execute();

      /* Check for errors */
      if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        String responseBody = response.body().string();
        if (responseBody != null && !responseBody.isEmpty()) {
          message += ": " + responseBody;
        }
        throw new IOException(message);
      }

      /* Parse response body */
      final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

      // The output shape must match configure: the table alone, or the table followed by the
      // unchanged config input.
      if (getNrInPorts() == 0) {
        return new PortObject[] {responseTable};
      } else {
        return new PortObject[] {responseTable, inObjects[0]};
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
      // Any validation failure is replaced by one generic message, so the specific reason from
      // validateSettings does not reach the user.
      try {
        nodeSettings.validateSettings();
      } catch (InvalidSettingsException e) {
        throw new InvalidSettingsException("Missing configuration – please configure the node.");
      }
      // The spec comes from the same mapper and response type that execute uses, so the predicted
      // columns match the produced table.
      final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
      if (getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
      } else {
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
      nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
      // settings are checked in configure
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
      // Settings load without checks because validateSettings accepts everything. configure
      // performs the checks afterwards.
      nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * Always returns application/json, used both as the Accept header and as the format handed to
     * the response mapper.
     */
    private String getResponseType() {
      return "application/json";
    }

}
