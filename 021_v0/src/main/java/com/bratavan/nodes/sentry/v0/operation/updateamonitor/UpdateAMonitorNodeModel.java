/*
 * Sends a PUT request that updates one monitor and turns the response into a table. execute
 * resolves the server URL from the incoming configuration spec, fills the organization and monitor
 * into the path, sends the configured JSON body, and fails on any non-success status. Otherwise it
 * passes the response to the selected mapper. configure validates the settings and asks the same
 * mapper for the output table spec, so downstream nodes see the columns before the node runs.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitor;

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

class UpdateAMonitorNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAMonitorNodeModel.class);

    private final UpdateAMonitorNodeSettings nodeSettings = new UpdateAMonitorNodeSettings();

    protected UpdateAMonitorNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec supplies the server URL. Otherwise the spec of the
        // incoming port object provides the URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/monitors/{monitor_id_or_slug}/";
        // Each placeholder is replaced with an encoded path component. String.valueOf turns a null
        // value into the text "null" instead of throwing.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added before the logging interceptor. The
        // logger is registered as a network interceptor, so it logs the request as sent, at full
        // body level, with the Authorization header hidden.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The same response type is sent as the accept header and later given to the mapper, so
        // the two always agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // OkHttp counts only 2xx codes as successful. A 404 with body {"detail":"x"} becomes the
        // IOException message "Encountered HTTP status 404: {"detail":"x"}", and an empty body
        // leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) message += ": " + bodyString;
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // When there is an input port, its object is passed through unchanged as the second
        // output, so the configuration can be chained to the next node.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced with one generic message that asks the user to
        // configure the node, so the specific reason is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here. Checks happen in configure, and in the dialog before saving.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do here
    }

    private String getResponseType() {
        return "application/json";
    }
}
