/*
 * Sends one GET request to the organization completions-usage endpoint and turns the response into
 * a data table. The base URL comes from the optional config input port, with
 * ConfigPortObjectSpec.DEFAULT used when the node has no inputs. The query string is built from
 * UsageCompletionsNodeSettings: start_time is always sent, and every other parameter is added only
 * when its enabled flag is set. A successful response is converted by the selected ResponseMapper,
 * and the input config object is passed through as a second output. configure uses the same mapper
 * to predict the table spec.
 */
package com.bratavan.nodes.openai.v1.operation.usagecompletions;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class UsageCompletionsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageCompletionsNodeModel.class);

  private final UsageCompletionsNodeSettings nodeSettings = new UsageCompletionsNodeSettings();

  protected UsageCompletionsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // The port count is fixed when the node is created, so this choice decides both where the URL
    // comes from and whether a second output exists.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/organization/usage/completions";

    // The path is appended to the server URL as plain text, so a base URL ending in "/" produces a
    // double slash.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // Sent unconditionally because the settings have no enable flag for start time.
    urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));

    if (nodeSettings.endTimeEnabled()) {
      urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
    }

    if (nodeSettings.bucketWidthEnabled()) {
      urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
    }

    if (nodeSettings.projectIdsEnabled()) {
      // Each list element becomes its own repeated parameter, so ids ["a","b"] give
      // project_ids=a&project_ids=b, and an empty list adds nothing even when enabled.
      Arrays.stream(nodeSettings.projectIds())
          .forEach(value -> urlBuilder.addQueryParameter("project_ids", value));
    }

    if (nodeSettings.userIdsEnabled()) {
      Arrays.stream(nodeSettings.userIds())
          .forEach(value -> urlBuilder.addQueryParameter("user_ids", value));
    }

    if (nodeSettings.apiKeyIdsEnabled()) {
      Arrays.stream(nodeSettings.apiKeyIds())
          .forEach(value -> urlBuilder.addQueryParameter("api_key_ids", value));
    }

    if (nodeSettings.modelsEnabled()) {
      Arrays.stream(nodeSettings.models())
          .forEach(value -> urlBuilder.addQueryParameter("models", value));
    }

    if (nodeSettings.batchEnabled()) {
      urlBuilder.addQueryParameter("batch", String.valueOf(nodeSettings.batch()));
    }

    if (nodeSettings.groupByEnabled()) {
      Arrays.stream(nodeSettings.groupBy())
          .forEach(value -> urlBuilder.addQueryParameter("group_by", value));
    }

    if (nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }

    if (nodeSettings.pageEnabled()) {
      urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
    }

    HttpUrl url = urlBuilder.build();

    // Kept null because OkHttp rejects a request body on GET.
    RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    // The config spec adds its own interceptors before the logging one; this is where any
    // credentials it holds are attached.
    configPortObjectSpec.addInterceptors(clientBuilder);

    // Logs full request and response bodies at debug level through the node logger.
    final HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The same JSON type is used for the accept header and for the mapper, so the table is parsed
    // in the format that was requested.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Runs synchronously on the execution thread; a network failure surfaces as an IOException
    // that fails the node.
    final Response response = call.execute();
    // Only 2xx status codes count as success; redirects are followed by OkHttp before this check.
    if (response.isSuccessful()) {
      final BufferedDataTable responseTable =
          nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
      if (getNrInPorts() == 0) {
        return new PortObject[] {responseTable};
      } else {
        // The unchanged config object is returned so downstream nodes can reuse the same
        // connection settings.
        return new PortObject[] {responseTable, inObjects[0]};
      }
    } else {
      String message = "Encountered HTTP status " + response.code();
      // The error body is read in full and appended, so a 400 with a JSON error gives "Encountered
      // HTTP status 400: {...}".
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Any validation failure is replaced by one generic message, which also covers a node whose
      // settings were never saved.
      throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    }

    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      // The output spec order matches execute: response table first, then the passed-through
      // config spec.
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * One place for the media type, so the accept header, table conversion and spec prediction
   * cannot drift apart.
   */
  private String getResponseType() {
    return "application/json";
  }
}
