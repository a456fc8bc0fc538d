/*
 * Performs one HTTP GET for an alert rule and turns the response into a table. configure validates
 * the settings and predicts the output specs from the chosen response mapper. execute builds the
 * URL from the configuration port's server URL plus the encoded organization and rule id. It then
 * sends the request through an OkHttp client extended with the port's interceptors and maps a
 * successful response to a table. Both methods read the settings object that
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveametricalertruleforanorganization;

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

class RetrieveAMetricAlertRuleForAnOrganizationNodeModel extends NodeModel {
  private final static NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAMetricAlertRuleForAnOrganizationNodeModel.class);

  private final RetrieveAMetricAlertRuleForAnOrganizationNodeSettings nodeSettings = new RetrieveAMetricAlertRuleForAnOrganizationNodeSettings();

  protected RetrieveAMetricAlertRuleForAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    // With no input port the built-in default configuration is used; otherwise the first input's
    // spec supplies the server URL and the interceptors.
    ConfigPortObjectSpec configPortObjectSpec = null;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();
    // Each placeholder is replaced with its encoded value. For organization acme and rule 42, the
    // path becomes /api/0/organizations/acme/alert-rules/42/ when encoding leaves those characters
    // unchanged.
    String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/{alert_rule_id}/";
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    path = path.replace("{alert_rule_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.alertRuleId())));
    // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends here
    // in a NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final HttpUrl url = urlBuilder.build();
    RequestBody requestBody = null;

    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The port's interceptors are added first. The logging interceptor is then added as a network
    // interceptor, which logs headers and bodies at debug level and hides the Authorization header
    // value.
    configPortObjectSpec.addInterceptors(clientBuilder);

    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // A non-2xx status becomes an IOException whose message carries the code and, when there is
    // one, the response body text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();

      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }

      throw new IOException(message);
    }

    // The mapper named by the result format setting reads the response using the same accept type
    // that was requested.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    // The input configuration object passes through unchanged as the second output, in the same
    // order as the specs returned by configure.
    if (getNrInPorts() == 0)
      return new PortObject[] { responseTable };
    return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      // Any validation failure is reported with this one generic message in place of the specific
      // reason.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0)
      return new PortObjectSpec[] { responseSpec };
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  /**
   * validateSettings accepts everything, so settings load without checks and incomplete values
   * surface in configure.
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  private String getResponseType() {
    return "application/json";
  }
}
