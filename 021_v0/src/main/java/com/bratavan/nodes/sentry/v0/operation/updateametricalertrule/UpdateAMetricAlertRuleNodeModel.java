/*
 * Sends an HTTP PUT that updates a metric alert rule. The server URL and client interceptors come
 * from the input configuration spec, and the path and body come from the node settings. configure
 * validates those settings and predicts the output spec. execute builds the request with OkHttp,
 * fails on any non-success status, and converts the response with the selected ResponseMapper.
 * When there is an input port, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateametricalertrule;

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
 * This is the model implementation of UpdateAMetricAlertRule.
 * Update a metric alert rule.
 */
class UpdateAMetricAlertRuleNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAMetricAlertRuleNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the dialog keeps its
     * own separate copy.
     */
    private final UpdateAMetricAlertRuleNodeSettings nodeSettings = new UpdateAMetricAlertRuleNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected UpdateAMetricAlertRuleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // When the node has no input port, the connection details come from
        // ConfigPortObjectSpec.DEFAULT; otherwise they come from the spec of the incoming object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        // create URL
        String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/{alert_rule_id}/";
        // Each setting passes through String.valueOf, so a null becomes the text "null", and then
        // through Utils.encodeUrlPathComponent before replacing its placeholder. For example,
        // organization acme and rule id 42 give /api/0/organizations/acme/alert-rules/42/.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{alert_rule_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.alertRuleId())));
        // The path is appended to serverUrl as plain text. HttpUrl.parse returns null for a string
        // that is not a valid http or https URL, and newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url;

        // prepare body
        RequestBody bodyObject = RequestBody.create(new byte[] {}, null);
        
        // The empty placeholder body is replaced here by the settings body, sent as
        // application/json exactly as typed.
        bodyObject = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        // build request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the client first. The logging
        // interceptor is added afterwards as a network interceptor, so it logs the request as
        // actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Level BODY logs full request and response bodies at debug level, and the Authorization
        // header value is redacted from those logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        url = urlBuilder.build();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", bodyObject);
        
        
        // The same media type is sent as the accept header and passed to the mapper, so the
        // response is parsed as the format it was requested in.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status aborts the node with an IOException. For example, a 404 with body
        // {"detail":"x"} gives the message "Encountered HTTP status 404: {"detail":"x"}", and an
        // empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper selected by resultFormat turns the response into a table whose layout matches
        // the spec that configure returned.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        
        // The output array must match the ports the factory declared. The input object is
        // forwarded as-is, so later nodes can reuse the same connection.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message, so configure reports only that
        // the node needs configuring, not which field failed.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the
        // predicted columns match the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; they are validated later in configure and in the
     * dialog's saveSettingsTo.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are loaded without checks; missing keys take the defaults defined in the
        // settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }
    
    /**
     * The single media type used for both the accept header and response mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
