/*
 * Runs one GET request against the segments endpoint and turns the JSON response into a table.
 * execute takes the server URL and client interceptors from the incoming configuration spec, adds
 * the enabled query parameters and sends the call. It hands a successful response to the mapper
 * chosen in the settings, while a failing status becomes an IOException carrying the response
 * body. configure validates the settings and asks the same mapper for the table spec with the same
 * response type, so spec and table come from one source. The configuration input is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getsegments;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of GetSegments.
 * 
 */
class GetSegmentsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSegmentsNodeModel.class);

    /**
     * Within this class it is written only by loadValidatedSettingsFrom.
     */
    private final GetSegmentsNodeSettings nodeSettings;

    protected GetSegmentsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetSegmentsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Read configuration from port (or use default configuration)
        final var configPortObjectSpec = getNrInPorts() == 0 //
                ? ConfigPortObjectSpec.DEFAULT //
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // With no input port the default configuration supplies the URL; otherwise the connected
        // port's spec does, and that same spec adds its interceptors below.
        final var serverUrl = configPortObjectSpec.getUrl();

        // Build target URL
        final String endpoint = "/contacts/segments";
        HttpUrl.Builder urlBuilder =  HttpUrl.parse(serverUrl + endpoint).newBuilder();
        // Only enabled parameters are appended, in the order limit, offset, sort; with limit 50
        // and sort "desc" enabled the URL ends in /contacts/segments?limit=50&sort=desc.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        final var url = urlBuilder.build();

        // Create HTTP request
        final String method = "GET";
        // GET needs a null body, because OkHttp's Request.Builder.method rejects a body for GET.
        final var body = (RequestBody) null;

        // Create HTTP client
        var okHttpClientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration go on first, then a network logging interceptor that
        // writes bodies at debug level with the api-key header value masked.
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);
        var httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("api-key");
        okHttpClientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
        var client = okHttpClientBuilder.build();
        
        // Build request
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method(method, body);
        // The accept header and the mapper both use getResponseType, so the requested format is
        // the one the mapper parses.
        requestBuilder.header("accept", getResponseType());

        // Send request and receive response
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // isSuccessful covers status codes 200 through 299; any other code lands in the error
        // branch.
        if (response.isSuccessful()) {
            // Create output table from HTTP response
            final var outputDataTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
            // The outputs mirror configure: the table, plus the input configuration passed on when
            // a port exists.
            return getNrInPorts() == 0 //
                    ? new PortObject[] { outputDataTable } //
                    : new PortObject[] { outputDataTable, inObjects[0] };
        } else {
            var errorMessage = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; a non-empty body is appended, giving for example
            // "Encountered HTTP status 401: " followed by the server's text.
            var errorDetails = response.body().string();
            if (errorDetails != null && !errorDetails.isEmpty()) {
                errorMessage += ": " + errorDetails;
            }
            throw new IOException(errorMessage);
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The detailed message from validateSettings is replaced with a generic prompt to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Get output spec
        var allColumns = nodeSettings.getResponseMapper().getSpec(getResponseType());

        return (getNrInPorts() == 0) //
                ? new PortObjectSpec[] { allColumns } //
                : new PortObjectSpec[] { allColumns, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {        
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {        
        // Settings load without an earlier check, since validateSettings(NodeSettingsRO) does
        // nothing; missing values are caught later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Returns the fixed response type.
     * 
     * @return fixed response type
     */
    private String getResponseType() {
        return "application/json";
    }


}
