/*
 * Sends one GET request to a server's issue tag-details endpoint and turns the JSON reply into a
 * table. configure checks the stored settings and asks the selected response mapper for the output
 * spec. execute takes the server URL and HTTP interceptors from the incoming config spec, fills
 * the organization, issue and key into the URL path, sends the request and maps the reply with
 * that same mapper. Both methods pass the incoming config spec or object through unchanged as the
 * second output, and the settings object they read is written only by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetagdetails;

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

class RetrieveTagDetailsNodeModel extends NodeModel {
  
  // Settings
  
  private final RetrieveTagDetailsNodeSettings nodeSettings = new RetrieveTagDetailsNodeSettings();
  
  protected RetrieveTagDetailsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }
  
  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    
    // With no input ports a default config spec is used; otherwise the spec of the first port
    // supplies the server URL and the interceptors.
    ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
    
    // server url
    String serverUrl = configPortObjectSpec.getUrl();
    
    // component url
    String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/tags/{key}/";
    
    // substitute path parameters
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    // Each placeholder is replaced by its encoded setting, so organization a, issue b and key c
    // give /api/0/organizations/enc(a)/issues/enc(b)/tags/enc(c)/, appended to the server URL as
    // is; String.valueOf turns a null setting into the text null.
    path = path.replace("{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));
    path = path.replace("{key}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.key())));
    
    // configure url
    final HttpUrl.Builder builder = HttpUrl.parse(serverUrl + path).newBuilder();
    
    // HttpUrl.parse returns null for text that is not a well-formed http or https URL, so the
    // server URL must be absolute and include its scheme.
    final HttpUrl url = builder.build();
    
    // request body
    final RequestBody requestBody = null;
    
    // build client with interceptors
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its interceptors to the builder here; they must be in place before
    // build, because a built OkHttpClient keeps a fixed interceptor list.
    configPortObjectSpec.addInterceptors(clientBuilder);
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor the logger sees the request as sent on the wire, headers added by
    // other interceptors included, and writes full bodies at debug level.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    
    // send request
    exec.setProgress("Sending request");
    // OkHttp rejects a non-null body for GET, so the request body must stay null.
    requestBuilder.method("GET", requestBody);
    // The Accept header and the mapper below use the same content type from getResponseType.
    requestBuilder.header("accept", getResponseType());
    
    final Request request = requestBuilder.build();
    
    final Call call = client.newCall(request);
    
    exec.setProgress("Receiving response");
    // execute blocks the node thread until the server answers or the call fails with an
    // IOException.
    final Response response = call.execute();
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      
      // For a failed reply the body is read as text and appended, so a 404 with a JSON error body
      // becomes "Encountered HTTP status 404: " followed by that body.
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    
    // The mapper named by the stored result format converts the successful response into the
    // output table.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      // The input config object is returned untouched as the second output so it matches the spec
      // that configure passed through.
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // Every validation failure is replaced by one generic message, so the node shows it as
      // unconfigured; the specific message appears when saving from the dialog.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    
    // The spec comes from the same mapper and content type that execute uses, so configured and
    // executed tables agree.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    // Loading replaces all four values at once; keys absent from the settings fall back to their
    // defaults.
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }
  
  // Logger
  
  private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveTagDetailsNodeModel.class);
  
  // Response
  
  private String getResponseType() {
    // Single content type used for the Accept header and for both mapper calls.
    return "application/json";
  }

}
