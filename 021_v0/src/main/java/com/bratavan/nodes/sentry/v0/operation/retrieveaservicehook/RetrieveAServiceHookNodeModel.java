/*
 * Runs one HTTP GET against the server URL taken from the incoming configuration port, with the
 * organization, project and hook identifiers from the settings filled into the hooks path. A
 * successful JSON response is turned into a table by the selected response mapper. configure
 * checks the settings and reports the mapper's table spec before execution. When an input port
 * exists, both configure and execute return the incoming config alongside the table. Settings
 * arrive through loadValidatedSettingsFrom and leave through saveSettingsTo, and no other state is
 * kept between runs.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaservicehook;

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

class RetrieveAServiceHookNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAServiceHookNodeModel.class);

  /**
   * Settings used by configure and execute; loadValidatedSettingsFrom overwrites every field.
   */
  private final RetrieveAServiceHookNodeSettings nodeSettings = new RetrieveAServiceHookNodeSettings();

  /**
   * Constructor
   */
  protected RetrieveAServiceHookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the default configuration spec is used; with one, the config object's
    // spec supplies the server URL and the interceptors.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    @SuppressWarnings("nls")
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/hooks/{hook_id}/";
    // Each placeholder is replaced by the encoded setting value. String.valueOf turns a null value
    // into the text null rather than throwing, and configure's validation is what normally keeps
    // nulls out.
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{project_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    path = path.replace("{hook_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.hookId())));
    // The server URL and the path are joined as plain strings. HttpUrl.parse returns null for text
    // it cannot parse, in which case newBuilder throws a NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();
    // A GET request carries no body, so the method is given null.
    RequestBody requestBody = null;
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the config spec are registered as application interceptors, and the
    // logging interceptor is added as a network interceptor. Because network interceptors run
    // after application ones, the log shows the request as actually sent, including any headers
    // the config interceptors add.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
    // BODY level writes full request and response bodies to the debug log; the Authorization
    // header value is redacted in those lines.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header and the mapper both use getResponseType, so the requested and parsed
    // content types stay in step.
    requestBuilder.header("accept", getResponseType());

    Request request = requestBuilder.build();

    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any unsuccessful status becomes an IOException with the status code and, when non-empty, the
    // response body. For example, a 404 with body X gives "Encountered HTTP status 404: X".
    if (!response.isSuccessful()) {
      @SuppressWarnings("nls")
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message = message + ": " + bodyString;
      }
      throw new IOException(message);
    }
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // The specific validation message is replaced by a generic prompt to configure the node.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The spec comes from the same mapper used in execute, so downstream nodes see the columns
    // before any request is sent.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // empty
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // empty
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @SuppressWarnings("unused")
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    // intentional no-op
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    // No checks happen on load because validateSettings accepts everything; missing values are
    // caught later in configure.
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // empty
  }

  @SuppressWarnings("nls")
  private String getResponseType() {
    return "application/json";
  }

}
