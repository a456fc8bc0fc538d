/*
 * Sends a GET request to the tracks path of the server named by the incoming configuration and
 * turns the JSON reply into a table through the selected mapper. The request uses an OkHttp client
 * set up by that configuration plus a debug-logging interceptor. configure runs the same settings
 * checks and returns the mapper's table spec, so downstream nodes know the columns before
 * execution. Both configure and execute read one GetSeveralTracksNodeSettings instance, which
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveraltracks;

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
 * This is the model implementation of Spotify.
 *
 */
class GetSeveralTracksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSeveralTracksNodeModel.class);

    private final GetSeveralTracksNodeSettings nodeSettings = new GetSeveralTracksNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetSeveralTracksNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration is used; otherwise the spec of the
        // incoming config object supplies the server URL and the interceptors.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/tracks";

        // The path is appended to the server URL as plain text, so a base of host/v1 becomes
        // host/v1/tracks before the query parameters are added.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // market is sent only when its checkbox was ticked. ids is always added as a single value,
        // so a comma-separated list goes out as one parameter.
        if(nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, so the request body stays null.
        RequestBody requestBody = null;


        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration adds its own interceptors first, before the logging one below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
             LOGGER.debug(message);
        });
        // Full bodies go to the debug log, but the Authorization header value is redacted. As a
        // network interceptor, the logger sees the request as it goes out on the connection.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The Accept header uses the same media type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This is a blocking call, so the progress message set just before it is the only feedback
        // while waiting.
        final Response response = call.execute();
        // Any non-2xx status fails the node. The body text is appended when it is non-empty, for
        // example "Encountered HTTP status 400: {...}".
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response body and builds the output table from it.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,getResponseType());
        // The input config object is forwarded unchanged as the second output.
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that tells the user to
            // open the dialog.
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper that execute uses, so the declared columns match the
        // table produced later.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0]};
        }

    }

    /**
     * Nothing beyond the settings is kept, so no internals are saved or loaded.
     */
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

    /**
     * Any settings are accepted here; the checks in the settings class run in configure instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No results are cached between executions, so there is nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * This is the single fixed media type, used for the Accept header and for building both the
     * mapper spec and the table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
