/*
 * Queries the server's uptime endpoint with a GET request and turns the reply into a table.
 * execute reads the server URL and client interceptors from the configuration spec, builds an
 * OkHttp client that logs traffic at debug level, sends the request with a text/plain accept
 * header and hands a successful response to the response mapper chosen in the settings. configure
 * runs the same settings validation and asks that mapper for the table spec, so the spec matches
 * the table that execute produces. The incoming configuration is passed on unchanged as a second
 * output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuptime;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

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

class GetUptimeNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUptimeNodeModel.class);

    private final GetUptimeNodeSettings nodeSettings = new GetUptimeNodeSettings();

    protected GetUptimeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration is used. With the one input port the
        // factory declares, the spec of that port object supplies it.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/info/uptime";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // Left null because OkHttp rejects a body on a GET request.
        RequestBody requestBody = null;

        // create HTTP client
        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // log requests and responses
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the API key header value out of the debug log, while bodies are logged in full at
        // this level.
        logging.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(logging);

        final OkHttpClient client = clientBuilder.build();

        // build GET request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same type goes into the accept header and into the mapper, so the table is read in
        // the format that was requested.
        String responseType = getResponseType();
        requestBuilder.header("accept", responseType);
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        // get response
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // handle HTTP errors
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message that points the user to
            // the node configuration.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, and loadSettingsFrom falls back to defaults for missing keys.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        return "text/plain";
    }
}
