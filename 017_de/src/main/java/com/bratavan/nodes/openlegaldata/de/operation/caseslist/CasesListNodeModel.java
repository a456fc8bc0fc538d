/*
 * Runs a KNIME node that lists cases from a remote HTTP service. execute builds a GET request to
 * the server's /cases/ path and adds one query parameter for each filter that
 * CasesListNodeSettings marks as enabled. It then turns the response into a table through the
 * mapper the settings select. The server URL and any extra client interceptors come from a
 * ConfigPortObjectSpec on the optional first input port, or from ConfigPortObjectSpec.DEFAULT when
 * the node has no input. configure and execute both shape their outputs on the port count: the
 * response table comes first and the input config is passed through second.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class CasesListNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesListNodeModel.class);

  /**
   * Holds every node option; it starts with its defaults here and is overwritten field by field
   * each time loadValidatedSettingsFrom runs, so configure and execute read the last loaded
   * values.
   */
  private final CasesListNodeSettings nodeSettings;

  protected CasesListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
    this.nodeSettings = new CasesListNodeSettings();
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    final ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the built-in DEFAULT config is used; otherwise the first input's spec
    // must be a ConfigPortObjectSpec, or the cast throws ClassCastException.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final var serverUrl = configPortObjectSpec.getUrl();
    final var path = "/cases/";
    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // A filter is added only when its Enabled flag is set, so a disabled filter's stored value is
    // ignored. Parameter names are the server's own snake_case names and addQueryParameter
    // percent-encodes the values; for example, with only page enabled at 2 and page size enabled
    // at 50, the query becomes ?page=2&page_size=50.
    if (this.nodeSettings.orderingEnabled()) {
      urlBuilder.addQueryParameter("ordering", String.valueOf(this.nodeSettings.ordering()));
    }
    if (this.nodeSettings.courtEnabled()) {
      urlBuilder.addQueryParameter("court", String.valueOf(this.nodeSettings.court()));
    }
    if (this.nodeSettings.courtStateEnabled()) {
      urlBuilder.addQueryParameter("court__state", String.valueOf(this.nodeSettings.courtState()));
    }
    if (this.nodeSettings.hasReferenceToLawEnabled()) {
      urlBuilder.addQueryParameter("has_reference_to_law", String.valueOf(this.nodeSettings.hasReferenceToLaw()));
    }
    if (this.nodeSettings.courtSlugEnabled()) {
      urlBuilder.addQueryParameter("court__slug", String.valueOf(this.nodeSettings.courtSlug()));
    }
    if (this.nodeSettings.courtJurisdictionEnabled()) {
      urlBuilder.addQueryParameter("court__jurisdiction", String.valueOf(this.nodeSettings.courtJurisdiction()));
    }
    if (this.nodeSettings.courtLevelOfAppealEnabled()) {
      urlBuilder.addQueryParameter("court__level_of_appeal", String.valueOf(this.nodeSettings.courtLevelOfAppeal()));
    }
    if (this.nodeSettings.dateEnabled()) {
      urlBuilder.addQueryParameter("date", String.valueOf(this.nodeSettings.date()));
    }
    if (this.nodeSettings.slugEnabled()) {
      urlBuilder.addQueryParameter("slug", String.valueOf(this.nodeSettings.slug()));
    }
    if (this.nodeSettings.fileNumberEnabled()) {
      urlBuilder.addQueryParameter("file_number", String.valueOf(this.nodeSettings.fileNumber()));
    }
    if (this.nodeSettings.ecliEnabled()) {
      urlBuilder.addQueryParameter("ecli", String.valueOf(this.nodeSettings.ecli()));
    }
    if (this.nodeSettings.pageEnabled()) {
      urlBuilder.addQueryParameter("page", String.valueOf(this.nodeSettings.page()));
    }
    if (this.nodeSettings.pageSizeEnabled()) {
      urlBuilder.addQueryParameter("page_size", String.valueOf(this.nodeSettings.pageSize()));
    }

    final var url = urlBuilder.build();

    // GET carries no body, and OkHttp's method() rejects a non-null body for GET.
    final RequestBody requestBody = null;

    // The config's interceptors go in before the logging one, which is added as a network
    // interceptor so it sees the request as it is actually sent.
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    // BODY level writes full headers and bodies to the debug log; redacting Authorization keeps
    // that header's value out of the log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header uses the same responseType that is later passed to the mapper, so the
    // requested format and the parsed format agree.
    requestBuilder.header("accept", this.getResponseType());
    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    // Blocks until the response arrives; network failures surface as IOException and fail the
    // node.
    final Response response = call.execute();

    // Any status outside 200 to 299 fails the node, and a non-empty body is appended, giving for
    // example "Encountered HTTP status 404: " followed by the server's text.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    final BufferedDataTable responseTable = this.nodeSettings
        .getResponseMapper()
        .getTable(exec, response, this.getResponseType());

    // Output order must match configure: the response table first, then the unchanged input config
    // object when an input port exists.
    if (this.getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    // Any validation error is replaced by one generic message, so the specific reason from the
    // settings object does not reach the user.
    try {
      this.nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec depends only on the selected mapper and responseType, so it is known before
    // any request is made.
    final DataTableSpec responseSpec = this.nodeSettings
        .getResponseMapper()
        .getSpec(this.getResponseType());

    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    // Save and load both delegate to the settings object, which writes and reads the same key
    // names.
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {

  }


  private String getResponseType() {
    return this.nodeSettings.responseType();
  }
}
