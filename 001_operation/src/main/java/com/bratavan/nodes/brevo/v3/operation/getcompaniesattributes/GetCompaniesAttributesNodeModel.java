/*
 * Runs a GET request for company attributes against the server URL carried by the incoming config
 * and returns the reply as a table. execute builds the URL, creates an HTTP client with the
 * config's interceptors plus body-level debug logging, sends the request, turns a non-success
 * status into an IOException, and hands the response to the mapper chosen by the node settings.
 * configure checks the settings and returns the mapper's table spec without contacting the server;
 * both pass the input config through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompaniesattributes;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetCompaniesAttributesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCompaniesAttributesNodeModel.class);

    private final GetCompaniesAttributesNodeSettings nodeSettings = new GetCompaniesAttributesNodeSettings();

    protected GetCompaniesAttributesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // The factory always creates one input port, so the config comes from the input; DEFAULT
        // is used only when the model has no input ports.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/companies/attributes";
        HttpUrl url;
        {
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

            url = urlBuilder.build();
        }

        // OkHttp rejects a request body for GET, so this has to stay null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Full request and response bodies go to the node logger at debug level, with the api-key
        // header's value masked.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        Request request;
        {
            final Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);

            exec.setProgress("Sending request");

            requestBuilder.method("GET", requestBody);

            // The same media type is handed to the mapper below, so the accept header and the
            // parsing agree.
            requestBuilder.header("accept", getResponseType());

            request = requestBuilder.build();
        }

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException; a 401 with a body, for example, gives
        // "Encountered HTTP status 401: " followed by that body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();

            final var bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            // Every validation failure is reported with this generic message in place of the
            // specific one.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here; loading falls back to defaults for missing keys.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
