/*
 * Sends one GET request for a single law by id and turns the response into a KNIME table, using
 * the mapper chosen in the settings. The server URL and any request interceptors come from a
 * configuration port spec on the first input, or from ConfigPortObjectSpec.DEFAULT when the node
 * has no inputs. With no inputs the output is just the table; otherwise the input is also passed
 * through as a second output. configure validates the settings and returns the mapper's table spec
 * in the same port layout, so it must stay in step with execute.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsread;

import com.bratavan.nodes.openlegaldata.de.Utils;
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

/**
 * Node model for the &#x201C;Laws Read&#x201D; node.
 */
class LawsReadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsReadNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final LawsReadNodeSettings nodeSettings = new LawsReadNodeSettings();

    protected LawsReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Get the server URL from input if given, otherwise use the default
        final ConfigPortObjectSpec configPortObjectSpec;
        // Zero in-ports is the standalone form of the node; otherwise the first in-port carries
        // the configuration.
        if (this.getNrInPorts() == 0)
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        // Operation path
        String path = "/laws/{id}/";
        // The id is encoded as one path segment and appended straight to the server URL; for
        // example, id 42 gives "/laws/42/".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));

        // The joined string must be an absolute http or https URL for HttpUrl.parse to succeed.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // Stays null because a GET carries no body, and OkHttp rejects a request body on GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are registered before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Network-level logging at BODY level writes full requests and responses to the debug log,
        // with the Authorization header value masked.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The accept header asks the server for the chosen response type, and the same string
        // later tells the mapper how to read the body.
        requestBuilder.header("accept", this.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node with a message such as "Encountered HTTP
        // status 404: <body>"; the body part is left out when the body is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The mapper is resolved by its stored identifier; an identifier that matches no mapper
        // makes getResponseMapper throw NoSuchElementException.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The port order here must match the order returned by configure.
        if (this.getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation message is replaced by a generic prompt to configure the node.
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The announced spec depends on both the chosen mapper and the response type, so changing
        // either one changes the columns seen downstream.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec };
        else
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internal state to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internal state to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Left empty, so any settings are accepted when loaded, and problems surface only when
     * configure runs.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // settings are validated in configure
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    private String getResponseType() {
        return this.nodeSettings.responseType();
    }
}
