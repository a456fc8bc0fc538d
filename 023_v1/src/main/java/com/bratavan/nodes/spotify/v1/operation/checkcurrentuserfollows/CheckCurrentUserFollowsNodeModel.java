/*
 * Runs one HTTP GET against "/me/following/contains" on the server URL taken from the input
 * configuration port, with the type and ids settings as query parameters. The configured
 * interceptors and a debug logger are attached to the client. A non-2xx status becomes an
 * IOException. Otherwise the response is converted to a table by the selected response mapper.
 * configure validates the same settings and derives the output specs, so execute can rely on type
 * and ids being non-empty.
 */
package com.bratavan.nodes.spotify.v1.operation.checkcurrentuserfollows;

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
 * This is the model implementation of CheckCurrentUserFollows.
 *
 */
class CheckCurrentUserFollowsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CheckCurrentUserFollowsNodeModel.class);

    private final CheckCurrentUserFollowsNodeSettings nodeSettings = new CheckCurrentUserFollowsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CheckCurrentUserFollowsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Extract base URL from input port
        ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so the spec normally comes from the input;
        // DEFAULT only covers a model built with no input ports.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/me/following/contains";
        // If serverUrl + path is not a valid http or https URL, HttpUrl.parse returns null and
        // newBuilder throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Set query parameters
        urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        // The ids string is sent as a single parameter value, percent-encoded by OkHttp. configure
        // has already rejected a null or empty value, so String.valueOf never produces "null"
        // here.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));

        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so the body must stay null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // These interceptors are registered before the logging interceptor is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials added by the configured interceptors out of the log
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, it logs the request as actually sent, after
        // application interceptors have run. At BODY level, full request and response bodies go to
        // the debug log.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // This uses the same media type later passed to the mapper, so what is requested and what
        // is parsed stay consistent.
        requestBuilder.header("accept", this.getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // This is a blocking call; a connection failure surfaces here as an IOException and fails
        // the node.
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For a 404 with a non-empty body, for example, the
        // message becomes "Encountered HTTP status 404: " followed by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored resultFormat identifier; an unknown identifier throws
        // here.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input configuration object is forwarded as-is so downstream nodes can reuse it.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /** {@inheritDoc} */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any specific validation message, such as the one for missing Ids, is replaced by one
        // generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output table spec is derived from the mapper and media type alone, without sending a
        // request.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        // The passthrough port's spec is the input spec unchanged, matching what execute returns.
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // Nothing needs to be done here
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // Nothing needs to be done here
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

        // Nothing needs to be done here
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        // Missing keys fall back to defaults here; invalid values are only caught later by
        // configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {

        // Nothing needs to be done here
    }

    /**
     * A single constant shared by the accept header, the mapper's table and the mapper's spec.
     */
    private String getResponseType() {

        return "application/json";
    }
}
