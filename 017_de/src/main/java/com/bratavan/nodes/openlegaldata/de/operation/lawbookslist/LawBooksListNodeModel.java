/*
 * Lists law books by sending one GET request to the law_books endpoint of the configured server
 * and turning the reply into a KNIME table. Both configure and execute branch on whether the node
 * has an input port. With none, the default server configuration is used and only the table is
 * output. With one, its config spec supplies the URL and the client interceptors, and it is passed
 * through as a second output. The one LawBooksListNodeSettings instance supplies the optional
 * query parameters, the Accept type and the response mapper, so the spec from configure and the
 * table from execute come from the same mapper and response type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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

class LawBooksListNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(LawBooksListNodeModel.class);

  /**
   * One settings object per model; loadValidatedSettingsFrom overwrites its fields in place, and
   * configure and execute only read it.
   */
  private final LawBooksListNodeSettings nodeSettings;

  protected LawBooksListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    nodeSettings = new LawBooksListNodeSettings();
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    // Determine server URL
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      // The first input port's spec is cast to ConfigPortObjectSpec; it gives both the base URL
      // and the interceptors added to the client below.
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    final String serverUrl = configPortObjectSpec.getUrl();

    // Construct request URL from server URL
    final String path = "/law_books/";

    // The path is joined to the server URL as text, and HttpUrl.parse returns null when the result
    // is not a valid http or https URL, so newBuilder then throws.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // Add query parameter
    if (nodeSettings.slugEnabled()) {
      // Each parameter is added only when its enabled flag is set; values pass through
      // String.valueOf, so a limit of 20 becomes limit=20 and an enabled string parameter that was
      // never set becomes the text null.
      urlBuilder.addQueryParameter("slug", String.valueOf(nodeSettings.slug()));
    }
    // Add query parameter
    if (nodeSettings.codeEnabled()) {
      urlBuilder.addQueryParameter("code", String.valueOf(nodeSettings.code()));
    }
    // Add query parameter
    if (nodeSettings.latestEnabled()) {
      urlBuilder.addQueryParameter("latest", String.valueOf(nodeSettings.latest()));
    }
    // Add query parameter
    if (nodeSettings.revisionDateEnabled()) {
      urlBuilder.addQueryParameter("revision_date", String.valueOf(nodeSettings.revisionDate()));
    }
    // Add query parameter
    if (nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }
    // Add query parameter
    if (nodeSettings.offsetEnabled()) {
      urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
    }
    final HttpUrl url = urlBuilder.build();

    // Prepare a client with the configured interceptors
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // Interceptors from the config spec are registered on the builder before the logging
    // interceptor is added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Add logging interceptor
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    // BODY level writes full request and response bodies to the debug log, while the value of the
    // Authorization header is redacted there.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it sees the request as sent over the connection, including headers
    // the client itself adds.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    // Prepare request
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // A GET request carries no body, hence the null.
    requestBuilder.method("GET", null);
    // Setup desired response format
    requestBuilder.header("accept", getResponseType());
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    
    // Send request and retrieve response
    exec.setProgress("Receiving response");
    // Blocking call; the response body is left open for the mapper to read below.
    final Response response = call.execute();
    // For a non-2xx status the body text is appended when non-empty, so status 404 with body Not
    // found gives "Encountered HTTP status 404: Not found", thrown as IOException to fail the
    // node.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // Transform response to KNIME table
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // Output table to output port
    if (getNrInPorts() == 0) {
      // The port layout must match what configure returns: table first, then the unchanged config
      // port object.
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, inObjects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Check if all necessary settings are available
    try {
      // Any validation failure is replaced by one generic message, so the specific reason is not
      // passed on.
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node." );
    }

    // Calculate processor output spec for output port configuration
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    // Output spec to output port
    if (getNrInPorts() == 0) {
      // Same layout as execute returns; the input spec is forwarded unchanged as the second output
      // spec.
      return new PortObjectSpec[] {responseSpec};
    } else {
      return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // Nothing to do here
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // Nothing to do here
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Nothing to do here
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // validateSettings performs no checks, so the values are copied straight into nodeSettings.
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // Nothing to do here
  }

  /**
   * This one value is sent as the Accept header and given to the mapper for both the spec and the
   * table.
   */
  private String getResponseType() {
    return nodeSettings.responseType();
  }
}
