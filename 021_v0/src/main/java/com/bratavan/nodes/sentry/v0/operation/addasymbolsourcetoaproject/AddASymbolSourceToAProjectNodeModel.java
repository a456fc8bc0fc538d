/*
 * Sends one POST request with the configured JSON body to a symbol-sources path built from the
 * organization and project settings, then turns the reply into a data table. The server URL and
 * extra OkHttp interceptors come from the config spec on the input port, and that input is passed
 * on unchanged as the second output. configure only validates the settings and asks the chosen
 * response mapper for the table spec. execute builds the URL, client and request, fails on a
 * non-success status and hands the response to the same mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.addasymbolsourcetoaproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of AddASymbolSourceToAProject.
 */
class AddASymbolSourceToAProjectNodeModel extends NodeModel {

  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(AddASymbolSourceToAProjectNodeModel.class);

  private final AddASymbolSourceToAProjectNodeSettings nodeSettings =
      new AddASymbolSourceToAProjectNodeSettings();


  /**
   * Constructor for the node model.
   */
  protected AddASymbolSourceToAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts);
  }


  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the default spec supplies the server URL and interceptors; otherwise
    // the incoming config object's spec does, and a spec of another type would fail the cast.
    if (getNrInPorts() == 0)
    {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;      
    }
    else
    {      
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();

    // Each placeholder is replaced by the matching setting, encoded as one path segment;
    // String.valueOf turns a null setting into the text null, though configure rejects null or
    // empty values first.
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/symbol-sources/";

    // organization_id_or_slug
    path = path.replace("{organization_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    
    // project_id_or_slug
    path = path.replace("{project_id_or_slug}",
        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    
    // HttpUrl.parse returns null for a URL it cannot parse, so a malformed server URL ends here
    // with a NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);

    // body
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
    
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the config spec are added as application interceptors, ahead of the
    // network-level logger, so the logger sees the request as they leave it.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Request and response bodies go to the debug log, with any Authorization header value hidden.
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();

    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // Any status outside 200–299 becomes an IOException carrying the code and the response text,
    // for example "Encountered HTTP status 404: " followed by the body when it is not empty.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper chosen by the result-format setting reads the response; an unknown identifier
    // throws inside getResponseMapper.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
            exec, response, getResponseType());

    // The returned objects must match the output ports: the table, then the unchanged input
    // config.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      // pass on the configuration
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {

    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // The detailed validation message is replaced by a generic hint in the node status; saving
      // from the dialog reports the specific one.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      // pass on the configuration
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Nothing is checked at load time, so any stored values are accepted and problems surface in
   * configure.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }
  
  /**
   * The same JSON media type feeds both the accept header and the mapper's spec and table.
   */
  private String getResponseType() {    
    return "application/json";
    
  }

}
