/*
 * Performs the SCIM member listing as a single HTTP GET. execute builds the URL from the
 * configured server address, the organization path segment and whichever optional query parameters
 * are enabled. It sends the request through an OkHttp client decorated by the configuration port
 * and turns a successful JSON response into a table with the chosen mapper. configure derives the
 * output spec from the same mapper without any network call, and the input configuration is
 * forwarded as a second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsscimmembers;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class ListAnOrganizationsScimMembersNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(ListAnOrganizationsScimMembersNodeModel.class);

  private final ListAnOrganizationsScimMembersNodeSettings nodeSettings =
      new ListAnOrganizationsScimMembersNodeSettings();

  protected ListAnOrganizationsScimMembersNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    // With no input port, the built-in default configuration supplies the URL and interceptors.
    // The factory shown always creates one input, so the inObjects[0] branch is the one taken.
    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Users";
    // String.valueOf turns a null identifier into the text null instead of failing here.
    path = path.replace("{organization_id_or_slug}", 
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // Parameters are appended in this order and only when enabled. For example, start index 1,
    // count 100 and excluded attributes a and b give
    // ?startIndex=1&count=100&excludedAttributes=a&excludedAttributes=b.
    if (nodeSettings.startIndexEnabled()) {
      urlBuilder.addQueryParameter("startIndex", String.valueOf(nodeSettings.startIndex()));
    }
    if (nodeSettings.countEnabled()) {
      urlBuilder.addQueryParameter("count", String.valueOf(nodeSettings.count()));
    }
    if (nodeSettings.filterEnabled()) {
      urlBuilder.addQueryParameter("filter", String.valueOf(nodeSettings.filter()));
    }
    if (nodeSettings.excludedAttributesEnabled()) {
      Arrays.stream(nodeSettings.excludedAttributes())
          .forEach(value -> urlBuilder.addQueryParameter("excludedAttributes", value));
    }
    HttpUrl url = urlBuilder.build();
    // GET must carry no body, so the request is built with a null RequestBody.
    RequestBody requestBody = null;
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the configuration port are registered first. Logging is added as a network
    // interceptor at full body level, with the Authorization header masked in the debug log.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor((logLine) -> LOGGER.debug(logLine));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any non-2xx status fails execution with an IOException carrying the status code and, when
    // present, the response body text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The output array mirrors configure: the table alone without an input, otherwise the table
    // followed by the unchanged input object.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Left empty, so loadValidatedSettingsFrom reads settings straight in and checks happen in
   * configure.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  /**
   * The same media type is sent as Accept and given to the mapper in both configure and execute,
   * keeping spec and table consistent.
   */
  private String getResponseType() {
    return "application/json";
  }

}
