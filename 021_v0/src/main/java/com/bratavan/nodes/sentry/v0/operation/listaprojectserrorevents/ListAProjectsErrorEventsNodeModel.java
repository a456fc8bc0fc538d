/*
 * Runs the list-events request. configure checks the settings and predicts the output table spec;
 * execute sends one GET request and turns the reply into a table. The server URL and any extra
 * interceptors come from the configuration spec on input port 0, and that input is also returned
 * unchanged as the second output. Settings live in one object that loadValidatedSettingsFrom fills
 * and saveSettingsTo writes. Nothing else is kept, so the internals methods and reset do nothing.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectserrorevents;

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
 * Node model for the "List a Project’s Error Events" node.
 *
 */
class ListAProjectsErrorEventsNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(ListAProjectsErrorEventsNodeModel.class);

  private final ListAProjectsErrorEventsNodeSettings nodeSettings =
      new ListAProjectsErrorEventsNodeSettings();

  /**
   * Constructor for class ListAProjectsErrorEventsNodeModel.
   *
   * @param inPorts  port types of the input ports
   * @param outPorts port types of the output ports
   */
  protected ListAProjectsErrorEventsNodeModel(PortType[] inPorts,
      PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
      final ExecutionContext exec) throws Exception {

    // With no input port the default configuration is used. Otherwise the connected config
    // object's spec supplies the base URL and the interceptors.
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    //Base URL of the server
    final String serverUrl = configPortObjectSpec.getUrl();

    //Path to the resource
    String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/events/";
    // Each placeholder is replaced by its encoded value. String.valueOf would turn a null into the
    // text "null", but configure rejects null or empty identifiers.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String
        .valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
    // Query parameters are added through this builder, so OkHttp handles their encoding rather
    // than this code.
    final HttpUrl.Builder urlBuilder = HttpUrl
        .parse(serverUrl + path)
        .newBuilder();

    //Query parameters for the request
    if (nodeSettings.fullEnabled()) {
      urlBuilder
          .addQueryParameter("full", String.valueOf(nodeSettings.full()));
    }
    if (nodeSettings.cursorEnabled()) {
      urlBuilder
          .addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
    }

    final HttpUrl url = urlBuilder.build();

    //Set the body in the request
    RequestBody requestBody = null;

    // A client is built for each execution and carries whatever interceptors the configuration
    // spec adds.
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    // Log HTTP traffic at debug level
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    // BODY level logs the full request and response bodies at debug level. The Authorization
    // header's value is masked in those lines.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder
        .build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");

    //Set HTTP method to "get"
    requestBuilder.method("GET", requestBody);

    // Asks for JSON; the same type is passed to the mapper when it builds the table.
    requestBuilder
        .header("accept", this.getResponseType());
    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // A blocking call on the execution thread; the progress messages only label the phases.
    final Response response = call.execute();
    // Any status outside 200–299 fails the node with the status code and, when present, the body
    // text, e.g. "Encountered HTTP status 404: …".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    
    // The mapper chosen by resultFormat reads the response body and builds the first output table.
    BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

    // The second output exists only when there is an input to forward.
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    return new PortObject[]{responseTable, inObjects[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
      throws InvalidSettingsException {
    // Any validation failure is replaced with one generic message, so the field-specific text from
    // validateSettings is not shown.
    try {
      this.nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The spec comes from the same mapper that execute uses, so downstream nodes see the columns
    // before any request is sent.
    final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir,
      final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir,
      final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {

    // Writes every option, including those whose enable flag is off.
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings)
      throws InvalidSettingsException {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
      throws InvalidSettingsException {

    // Loads without checks; configure validates the values afterwards.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {

  }

  /**
   * A single fixed media type, used for the accept header, the predicted spec and table building.
   */
  private String getResponseType() {
    return "application/json";
  }
}
