/*
 * Sends one HTTP GET to the "/geo-coordinates" path of the server URL held by the incoming config
 * spec, passing the configured location as a query parameter. The JSON response is turned into a
 * table by the mapper chosen in the settings. configure validates the settings and reports that
 * mapper's table spec ahead of execution. execute builds an OkHttp client from the config spec's
 * interceptors plus a debug logger, and fails with an IOException on a non-success status. When an
 * input port exists, the input config object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.getgeocoordinates;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class GetGeoCoordinatesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetGeoCoordinatesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, then read by both configure and execute.
     */
    private final GetGeoCoordinatesNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     *
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected GetGeoCoordinatesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetGeoCoordinatesNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
	protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec) throws Exception
	{
	    ConfigPortObjectSpec configPortObjectSpec;
	    // The DEFAULT spec is used only with zero input ports; the factory creates one, so here
	    // the spec comes from inObjects[0].
	    if (getNrInPorts() == 0) {
	        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
	    } else {
	        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
	    }

        String serverUrl = configPortObjectSpec.getUrl();
        final var path = "/geo-coordinates";
        // The path is joined by plain string concatenation before parsing. HttpUrl.parse returns
        // null for an invalid URL, and newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value. String.valueOf would turn a null location
        // into the text "null", but configure rejects a null location first.
        urlBuilder.addQueryParameter("location", String.valueOf(nodeSettings.location()));
        HttpUrl url = urlBuilder.build();

        // A GET carries no body; OkHttp's Request.Builder.method throws if GET is given a non-null
        // body.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // It is added as a network interceptor after the config interceptors, so it logs the
        // request as sent, at debug level with full bodies. The "api-key" query parameter is
        // masked in those logs.
        final var loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactQueryParams("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same media type goes to the mapper below and in configure, so the execute-time table
        // matches the configure-time spec.
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();

        // For a non-2xx status, the response body text is appended to the message when it is
        // non-empty, and the IOException fails the node.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Resolves the mapper from the stored identifier; it throws NoSuchElementException if no
        // mapper matches.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
            getResponseType());

        // The returned array length must equal the port count: either the table alone, or the
        // table plus the untouched input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
	}

    @Override
    protected org.knime.core.node.port.PortObjectSpec[] configure(
        org.knime.core.node.port.PortObjectSpec[] inSpecs) throws org.knime.core.node.InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Replaces the specific message from validateSettings with a generic prompt to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            // Passing inSpecs[0] through lets downstream nodes see the config spec before
            // execution.
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; the values are checked only in configure via
     * validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() { }

    /**
     * Fixed JSON media type, used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType(){
        return "application/json";
    }
}
