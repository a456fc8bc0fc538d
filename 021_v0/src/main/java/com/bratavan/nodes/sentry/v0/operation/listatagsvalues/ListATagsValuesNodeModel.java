/*
 * Sends one HTTP GET to the tag-values path and turns the reply into a table. configure validates
 * the settings and derives the output spec from the selected response mapper. execute fills the
 * path placeholders from the settings, builds an OkHttp client configured by the incoming config
 * spec, sends the request, and hands a successful response to that same mapper. The incoming
 * config object is passed through unchanged as the second output. validateSettings accepts
 * anything, so bad values only surface in configure.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvalues;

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
 * <code>NodeModel</code> for the "ListATagsValues" Node.
 * This node represents the GET method of the tags resource <code>/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/tags/{key}/values/</code>.<br>
 * Lists a Tag Value's values.   
 */
class ListATagsValuesNodeModel extends NodeModel {
  
  private static final NodeLogger LOGGER = NodeLogger.getLogger(ListATagsValuesNodeModel.class);

  /**
   * Shared by configure and execute and filled by loadValidatedSettingsFrom.
   */
  private final ListATagsValuesNodeSettings nodeSettings;

  /**
   * Constructor for the node model.
   * @param inPorts The node input ports
   * @param outPorts The node output ports
   */
  protected ListATagsValuesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new ListATagsValuesNodeSettings();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    // object that contains OkHttpClient configuration
    final ConfigPortObjectSpec configPortObjectSpec = 
        getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : 
          (ConfigPortObjectSpec)inObjects[0].getSpec();
    
    // base url for the service:
    final String serverUrl = configPortObjectSpec.getUrl();
    // path of this operation:
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/tags/{key}/values/";
    // Each setting is encoded before substitution rather than inserted raw; String.valueOf turns a
    // null setting into the text null.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    path = path.replace("{key}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.key())));
    // No query parameters are added, so the builder only turns the joined string into an HttpUrl.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();
    // OkHttp requires a null body for GET, and the method call below depends on that.
    RequestBody requestBody = null;
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    
    // The config spec's interceptors are added before the logging one, so request changes they
    // make appear in the log.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    // BODY level logs headers and bodies through the node logger at debug level. The Authorization
    // header is masked so credentials do not reach the log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    
    // execution monitor
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    
    // accepted types
    requestBuilder.header("accept", getResponseType());
    
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    
    exec.setProgress("Receiving response");
    Response response = call.execute();
    
    // isSuccessful is true only for codes 200 to 299. For a 404 whose body reads "not found", the
    // message becomes "Encountered HTTP status 404: not found"; with an empty body it ends after
    // 404.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
          message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    
    // turn the response into a data table
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
    // With the ports this factory creates there is always one input, so the else branch runs; the
    // zero-input branch returns the table alone.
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
    
    try {
        // Validation is repeated here because validateSettings accepts anything. The specific
        // message is replaced by a general prompt to configure the node.
        nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
        throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    
    // define output table spec (can be rather complex)
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    // The output specs mirror what execute returns: the mapper's table spec, then the input spec
    // unchanged.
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
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // NOOP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // NOOP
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
    // NOOP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Reads the values without any checks; keys that are missing fall back to the defaults in the
    // settings class.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // NOOP
  }
  
  /**
   * One constant serves the accept header and both mapper calls, so the declared output spec and
   * the parsed response use the same type.
   */
  private String getResponseType() {
      return "application/json";
  }
  
}
