/*
 * Sends one GET request for a monitor's check-ins and turns the reply into a table. configure
 * checks the settings and reports the output table spec from the chosen response mapper. execute
 * builds the URL from the input configuration's server URL and the two encoded path values. It
 * sends the request through a client that has the configuration's interceptors plus body logging,
 * and maps a successful response to a table. The input configuration object is passed on unchanged
 * as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitor;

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

class RetrieveCheckInsForAMonitorNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveCheckInsForAMonitorNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final RetrieveCheckInsForAMonitorNodeSettings nodeSettings;

    protected RetrieveCheckInsForAMonitorNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new RetrieveCheckInsForAMonitorNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the server URL and the
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/monitors/{monitor_id_or_slug}/checkins/";
        // Each value goes through Utils.encodeUrlPathComponent before it replaces its placeholder;
        // String.valueOf turns a null into the text null, which the validation in configure
        // normally prevents.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));

        // HttpUrl.parse returns null for a malformed server URL, so newBuilder would then fail
        // with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // A GET request carries no body, so the request body stays null.
        RequestBody requestBody = null;

        OkHttpClient client;
        {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            configPortObjectSpec.addInterceptors(clientBuilder);

            // Logs the full request and response bodies at debug level, with the value of the
            // Authorization header redacted from those logs.
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.redactHeader("Authorization");

            // As a network interceptor, it sees the request as OkHttp sends it.
            clientBuilder.addNetworkInterceptor(loggingInterceptor);

            client = clientBuilder.build();
        }

        Request request;
        {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            exec.setProgress("Sending request");

            requestBuilder.method("GET", requestBody);

            // The accept header and the mapper both use getResponseType, so the requested format
            // and the parsed format stay the same.
            requestBuilder.header("accept", getResponseType());

            request = requestBuilder.build();
        }

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();

        // Any status outside 200 to 299 stops execution; for example, a 404 with body NotFound
        // gives the IOException message "Encountered HTTP status 404: NotFound", while an empty
        // body leaves only the status in the message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response and builds the output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input configuration object is returned as is, so downstream nodes receive the
            // same configuration.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any specific validation message is replaced with a generic one that asks the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // Output specs follow the same order as the outputs of execute: the table spec first,
            // then the unchanged input spec.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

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
