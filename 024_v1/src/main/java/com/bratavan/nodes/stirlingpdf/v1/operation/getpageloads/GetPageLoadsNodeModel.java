/*
 * Sends a GET request to the server's load-info path, turns the response into a table, and
 * forwards the incoming configuration object. execute builds the URL from the configuration spec's
 * server URL plus an optional endpoint query parameter. It adds the spec's interceptors and a
 * debug logger to the HTTP client, then hands the successful response to the chosen response
 * mapper. configure validates the settings and predicts the output table spec from the same
 * mapper. Both methods read the settings that loadValidatedSettingsFrom stores.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpageloads;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class GetPageLoadsNodeModel extends NodeModel {

    /**
     * HTTP request and response lines are written to this logger at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPageLoadsNodeModel.class);

    private final GetPageLoadsNodeSettings nodeSettings = new GetPageLoadsNodeSettings();

    protected GetPageLoadsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // build url
        final var configPortObjectSpec = getNrInPorts() == 0 ?
                ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/info/load";
        final HttpUrl.Builder urlBuilder = HttpUrl
                .parse(serverUrl + path)
                .newBuilder();
        if (this.nodeSettings.endpointEnabled()) {
            // The value is URL-encoded by addQueryParameter. If the stored endpoint is null,
            // String.valueOf turns it into the literal text "null".
            urlBuilder.addQueryParameter("endpoint", String.valueOf(this.nodeSettings.endpoint()));
        }
        final var url = urlBuilder.build();

        // build request body
        final RequestBody requestBody = null;

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs full request and response bodies. The X-API-KEY value is replaced in the
        // log output, but the header is still sent.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The request runs synchronously and blocks the node's execution thread until the response
        // arrives.
        final var response = call.execute();

        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            // The error body is appended to the status message when it is present. For example, a
            // 404 with an empty body gives "Encountered HTTP status 404".
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        // The mapper receives the same accept type used in the request header, so the table
        // matches the spec that configure produced.
        final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input configuration object is passed on unchanged as the second output.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            // Any detailed validation message is replaced by a generic one, so an unconfigured
            // node simply asks to be configured.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // This spec comes from the same mapper and response type that execute uses, so downstream
        // nodes see matching columns before and after execution.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks run here. Settings problems only show up later, when configure calls
     * validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * This is the single source of the accept value, shared by the request header, getTable and
     * getSpec.
     */
    private String getResponseType() {
        return "*/*";
    }

}
