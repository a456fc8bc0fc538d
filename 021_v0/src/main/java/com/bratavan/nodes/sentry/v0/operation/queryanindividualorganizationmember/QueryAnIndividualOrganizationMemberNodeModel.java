/*
 * Runs one HTTP GET for a single organization member and turns the response into a table.
 * configure validates the settings and derives the output spec from the selected response mapper.
 * execute takes the base URL and client interceptors from the incoming configuration port, fills
 * the two path parameters, and sends the request with debug logging. It fails on a non-success
 * status, otherwise hands the response to the same mapper. It then returns the table, plus the
 * configuration object when an input port exists. Settings reach the model through
 * loadValidatedSettingsFrom and are written back by saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualorganizationmember;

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

class QueryAnIndividualOrganizationMemberNodeModel
  extends
    NodeModel
{
  private final static NodeLogger LOGGER = NodeLogger.getLogger(
    QueryAnIndividualOrganizationMemberNodeModel.class);

  private final QueryAnIndividualOrganizationMemberNodeSettings nodeSettings =
    new QueryAnIndividualOrganizationMemberNodeSettings();

  protected QueryAnIndividualOrganizationMemberNodeModel(
    final PortType[] inPorts, final PortType[] outPorts)
  {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
    final ExecutionContext exec)
    throws
    Exception
  {
    final ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the default configuration supplies the URL and interceptors; otherwise
    // the port's spec must be a ConfigPortObjectSpec or the cast fails.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    String path =
      "/api/0/organizations/{organization_id_or_slug}/scim/v2/Users/{member_id}";

    // Each placeholder is replaced by its URL-encoded value. With slug "acme" and member "42" the
    // path becomes /api/0/organizations/acme/scim/v2/Users/42, which is then appended to the
    // server URL.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));

    // serverUrl plus path must form an absolute http or https URL, since HttpUrl.parse returns
    // null otherwise.
    final HttpUrl.Builder urlBuilder =
      HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();
    final RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The configuration installs its own interceptors on the builder before logging is added.
    configPortObjectSpec.addInterceptors(clientBuilder);


    final HttpLoggingInterceptor loggingInterceptor =
      new HttpLoggingInterceptor(LOGGER::debug);
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it logs each request and response at BODY level as they go over the
    // connection.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // OkHttp requires a null body for GET, which is why requestBody stays null.
    requestBuilder.method("GET", requestBody);
    // The same media type is passed to the mapper below, so the accept header and the parsing
    // agree.
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // Any non-2xx status becomes an IOException. For example, a 404 with a JSON body yields
    // "Encountered HTTP status 404: " followed by that body. An empty body leaves only the status.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper chosen by the result-format setting reads the response and builds the output
    // table.
    BufferedDataTable responseTable =
      nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // Output order matches the factory's ports: the table first, then the forwarded configuration.
    if (getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    } else {
      return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
    throws
    InvalidSettingsException
  {
    // Any specific validation message is replaced by one generic prompt to configure the node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException(
        "Missing configuration – please configure the node.");
    }
    // The spec comes from the same mapper that execute uses, so the declared columns match the
    // produced table.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    } else {
      return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
  }

  @Override
  protected void loadInternals(final File nodeInternDir,
    final ExecutionMonitor exec)
    throws
    IOException,
    CanceledExecutionException
  {
    // no internal state
  }

  @Override
  protected void saveInternals(final File nodeInternDir,
    final ExecutionMonitor exec)
    throws
    IOException,
    CanceledExecutionException
  {
    // no internal state
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Accepts any settings; required values are checked later in configure.
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings)
    throws
    InvalidSettingsException
  {
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
    throws
    InvalidSettingsException
  {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  /**
   * Fixed JSON media type, used for both the accept header and the mapper.
   */
  private String getResponseType() {
      return "application/json";
  }
}
