/*
 * Calls the server endpoint that lists a project's debug information files and turns the JSON
 * reply into a table. configure only checks the settings and asks the chosen response mapper for
 * the output spec. execute builds the URL from the incoming config spec and the two identifiers,
 * then sends a GET request through an OkHttp client that carries the config's interceptors plus a
 * body-level logger. The reply goes to the same mapper that configure used. Both methods read a
 * settings instance that loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsdebuginformationfiles;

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
 * This is the model implementation of ListAProjectsDebugInformationFiles.
 *
 */
class ListAProjectsDebugInformationFilesNodeModel extends NodeModel {
  
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsDebugInformationFilesNodeModel.class);
  
  private final ListAProjectsDebugInformationFilesNodeSettings nodeSettings = new ListAProjectsDebugInformationFilesNodeSettings();

  /**
   * Constructor for the node model.
   */
  protected ListAProjectsDebugInformationFilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    
    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, ConfigPortObjectSpec.DEFAULT supplies the server URL and interceptors;
    // otherwise the spec of the connected config object does.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();
    
    // build path
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/files/dsyms/";
    // Each identifier goes through Utils.encodeUrlPathComponent before substitution.
    // String.valueOf turns a null identifier into the text null instead of throwing, but
    // validateSettings in configure already rejects null and empty values.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();
    
    // A GET carries no body, so null is passed to method below.
    RequestBody requestBody = null;
    
    // build client with potential interceptors (e.g. for authentication)
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its own interceptors to the builder before the logger is attached.
    configPortObjectSpec.addInterceptors(clientBuilder);
    
    // add logging interceptor
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Bodies are logged at debug level, but the Authorization header value is redacted in those
    // log lines.
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    
    // build request
    requestBuilder.url(url);
    
    exec.setProgress("Sending request");
    
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());
    
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    
    exec.setProgress("Receiving response");
    // Blocks until the reply arrives; a network error propagates as an IOException and fails the
    // node.
    final Response response = call.execute();
    // For a non-success status the body text is appended, e.g. status 404 with body Not found
    // gives "Encountered HTTP status 404: Not found".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String body = response.body().string();
      if (body != null && !body.isEmpty()) {
        message += ": " + body;
      }
      throw new IOException(message);
    }
    
    // map response
    final BufferedDataTable responseTable =
      nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
    // The output count follows the input count: with no input only the table is returned;
    // otherwise the incoming config object is passed through unchanged as the second output,
    // matching the factory's two output ports.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    
    return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // The specific message from validateSettings is replaced, so the node shows the same prompt
      // whichever field is missing.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The mapper supplies the spec without contacting the server, so the output table layout is
    // known before execution.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException { }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException { }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}
  
  /**
   * Serves both as the Accept header and as the type given to the mapper in configure and execute,
   * so the spec and the table agree on the format.
   */
  private String getResponseType() {
    return "application/json";
  }
}
