/*
 * Runs one GET request against the saved-tracks endpoint and turns the reply into a table. execute
 * reads the base URL and client interceptors from the incoming config spec, then adds only the
 * enabled query parameters. It sends the request through OkHttp with debug body logging, fails
 * with an IOException on any non-success status, and maps the body with the selected response
 * mapper. configure validates the settings and asks the same mapper for the output spec, so the
 * chosen result format decides both the spec and the data. The only state is the settings object,
 * which loadValidatedSettingsFrom fills before configure and execute run.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedtracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetUsersSavedTracksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUsersSavedTracksNodeModel.class);

    /**
     * Holds the options used by configure and execute; filled only through
     * loadValidatedSettingsFrom.
     */
    private final GetUsersSavedTracksNodeSettings nodeSettings = new GetUsersSavedTracksNodeSettings();

    protected GetUsersSavedTracksNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Get the config from the input port, if present, or use the default config otherwise.
        final ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // Build the URL with query parameters, if configured.
        final String baseUrl = configPortObjectSpec.getUrl();
        final String path = "/me/tracks";
        // HttpUrl.parse returns null for a base URL it cannot read, and the chained newBuilder
        // call would then throw NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
        if (this.nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(this.nodeSettings.market()));
        }
        if (this.nodeSettings.limitEnabled()) {
            // Disabled parameters are omitted entirely. For example, limit enabled with 50 and
            // offset enabled with 100 gives base URL plus "/me/tracks?limit=50&offset=100".
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        if (this.nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
        }
        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody = null; /* Because this is a GET request. */

        // Build the HTTP client.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Added as a network interceptor after the config's own interceptors. It logs full request
        // and response bodies at debug level, with the Authorization header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build the request.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that is later passed to the mapper, so the requested and the
        // parsed formats agree.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();

        // Send the request.
        final Call call = client.newCall(request);

        // Parse the response.
        exec.setProgress("Receiving response");
        // Synchronous call; the execution thread blocks until the response headers arrive or
        // OkHttp fails with an IOException.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The body is read only to build the error text. For example, a 404 with an empty body
            // gives "Encountered HTTP status 404", and a non-empty body is appended after a colon.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Map the response to a Knime table.
        final BufferedDataTable responseTable =
                this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // Only forward Config Objects, if available.
        if (this.getNrInPorts() == 0) { return new PortObject[] { responseTable }; }
        // The input config object is passed through unchanged as the second output, matching the
        // factory's port order.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic prompt, so the node shows "please
        // configure" instead of the specific reason.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // An identifier that matches no mapper surfaces here as NoSuchElementException rather than
        // InvalidSettingsException.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        // Only forward Config Objects, if available.
        if (this.getNrInPorts() == 0) { return new PortObjectSpec[] { responseSpec }; }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * Nothing is persisted between sessions; the output is rebuilt only by executing again.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings, because loadSettingsFrom falls back to defaults for every missing key.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * Fixed media type for both the accept header and the mapper's spec and table lookup.
     */
    private String getResponseType() { return "application/json"; }

}
