/*
 * Removes follows by sending a DELETE request to the configured server's "/me/following" endpoint
 * and turns the reply into a table. configure and execute share one settings object, which
 * loadValidatedSettingsFrom fills before either runs. configure checks those settings and derives
 * the output table spec from the chosen response mapper. execute builds the URL, JSON body and
 * HTTP client from the input configuration port, sends the request, fails on any non-success
 * status, and returns the mapped table with the configuration port passed through.
 */
package com.bratavan.nodes.spotify.v1.operation.unfollowartistsusers;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * <code>NodeModel</code> for the "Operation" Node.
 */
class UnfollowArtistsUsersNodeModel extends NodeModel {

    /**
     * The logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UnfollowArtistsUsersNodeModel.class);

    /**
     * The {@link UnfollowArtistsUsersNodeSettings} used to configure this model.
     */
    private final UnfollowArtistsUsersNodeSettings nodeSettings = new UnfollowArtistsUsersNodeSettings();

    /**
     * Constructs a model with the provided input and output port specifications.
     *
     * @param inPorts the specifications of the node's inputs
     * @param outPorts the specifications of the node's outputs
     */
    protected UnfollowArtistsUsersNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        // The port arrays come from the factory and fix how many inputs getNrInPorts reports.
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        /* *************************************************************
         * 1: Build request
         **************************************************************/
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the spec of the incoming
        // configuration port supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/me/following";
        // The path is appended as text, so a server URL ending in a slash would give a double
        // slash before "me".
        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();
        // With type "artist", for example, the query gets type=artist followed by the ids text as
        // entered; String.valueOf turns a null value into the text "null".
        urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;
        String bodyString;
        bodyString = nodeSettings.body();
        // The stored body text is sent as-is, labelled application/json.
        requestBody = RequestBody.create(bodyString, MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors first, so requests carry whatever it
        // attaches before they are logged.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs full request and response bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the headers actually sent, including any added
        // by earlier interceptors, which is why Authorization is redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The body built above is attached to the DELETE call, so the JSON goes out together with
        // the query parameters.
        requestBuilder.method("DELETE", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // The call blocks until the server answers or the client fails, in which case execute
        // throws.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // For a 403 whose body is "x", the message becomes "Encountered HTTP status 403: x";
            // an empty body leaves just the status.
            final String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }

        // The mapper is looked up by the stored result format identifier; if no mapper matches,
        // getResponseMapper throws.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        /* *************************************************************
         * 2: Return
         **************************************************************/
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input configuration port is forwarded unchanged so later nodes can reuse the
            // same server setup.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by this generic message, so the specific reason
            // is not shown here.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the same mapper and response type as execute uses, so the promised
        // spec matches the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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
        // Settings are kept only in the shared settings object; no internals are saved.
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
        // Because validateSettings accepts everything, missing keys fall back to the defaults in
        // the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * @return the response type handed to the {@link com.bratavan.nodes.spotify.v1.ResponseMapper}
     */
    private String getResponseType() {
        // The same value is passed to both getSpec and getTable, keeping configure and execute
        // consistent.
        return "";
    }
}
