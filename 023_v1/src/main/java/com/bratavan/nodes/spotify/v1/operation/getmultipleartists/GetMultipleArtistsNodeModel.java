package com.bratavan.nodes.spotify.v1.operation.getmultipleartists;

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

/**
 * This is the model implementation of GetMultipleArtists.
 */
class GetMultipleArtistsNodeModel extends NodeModel {

    /** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMultipleArtistsNodeModel.class);

    /** Object holding the current state of the node settings. */
    private final GetMultipleArtistsNodeSettings nodeSettings = new GetMultipleArtistsNodeSettings();

    /**
     * Constructor for the node model.
     * 
     * @param inPorts
     *            - The input port types (or null if no ports are defined).
     * @param outPorts
     *            - The output port types (or null if no ports are defined).
     */
    protected GetMultipleArtistsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // check optional input spec
        final ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/artists";

        // serverUrl plus path must form an absolute http(s) URL, or parse returns null and
        // newBuilder throws. Because path starts with "/", a base ending in "/v1" gives
        // ".../v1/artists", and a base with a trailing slash gives "//artists".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // addQueryParameter percent-encodes the whole string, so the ids text is sent as a single
        // "ids" value. A null ids would become the text "null", but configure rejects null before
        // this runs.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));

        final HttpUrl url = urlBuilder.build();

        // create request body
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config's interceptors are added before the logger is built, so they are in place for
        // every request from this client.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add debug logging
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY logs full request and response bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as sent, including headers added by earlier
        // interceptors. That is why Authorization is redacted above.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // "execute" request...
        exec.setProgress("Sending request");
        // OkHttp rejects GET with a non-null body, so requestBody has to stay null.
        requestBuilder.method("GET", requestBody);

        // set requested content type
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // ...and convert response
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 200–299 fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reads the whole error body into the message.
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The same MIME type that was sent in the accept header tells the mapper how to read the
        // body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // integrate config object (if given)
        return this.getNrInPorts() == 0 ? new PortObject[] { responseTable }
                : new PortObject[] { responseTable, inObjects[0] };
    }

    /** {@inheritDoc} */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // check whether any required setting is missing
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is reported with this one generic message, and the specific
            // reason is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Throws NoSuchElementException when resultFormat matches no mapper, even after validation
        // passed.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // Must match the shape of execute's output: the table spec, then the input config spec
        // passed through.
        return this.getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Note: Either validate only the very basics (e.g. if something is set at all)
        // or create a temporary instance of the settings class (without messing up the
        // state of the model)
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks happen here; missing values are caught later by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {
    }

    /**
     * @return MIME type of requested response.
     */
    private String getResponseType() {
        // always use JSON
        return "application/json";
    }

}
