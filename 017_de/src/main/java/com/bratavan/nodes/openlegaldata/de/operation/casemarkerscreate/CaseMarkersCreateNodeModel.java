/*
 * Sends the configured JSON body as a POST to the server's /case_markers/ path and turns the reply
 * into a table through the selected ResponseMapper. The server URL and any extra interceptors come
 * from the ConfigPortObjectSpec on the optional first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. configure validates the settings and
 * asks the same mapper for the output spec, so both phases agree on the columns. When an input
 * port exists, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerscreate;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * Node model for creating case markers.
 *
 */
class CaseMarkersCreateNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersCreateNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; execute and configure read it, and saveSettingsTo
     * writes it back.
     */
    private final CaseMarkersCreateNodeSettings nodeSettings = new CaseMarkersCreateNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CaseMarkersCreateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        // With one input port, its spec must be a ConfigPortObjectSpec or the cast throws
        // ClassCastException.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/case_markers/";
        // The path is appended as plain text, so a server URL ending in /api gives
        // .../api/case_markers/. HttpUrl.parse returns null for a string it can't parse, so a
        // malformed server URL ends in an exception here.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[]{}, null);
        // The stored body is sent as it is, labelled as JSON, with no check that it parses.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
        // Lets the config spec add its own interceptors to the builder before the client is built.
        configPortObjectSpec.addInterceptors(okBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Logs full request and response bodies at debug level, with the Authorization header
        // value redacted so credentials stay out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        okBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = okBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // Asks the server for the configured media type; the mapper later receives the same type
        // to parse the reply.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface as IOException from
        // call.execute().
        final Response response = call.execute();

        // Any status outside 200–299 fails the node with an IOException. Its message carries the
        // status and, when non-empty, the response body, e.g. "Encountered HTTP status 400: "
        // followed by the server's text.
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response body and builds the output table through exec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // Output order matches configure: the response table first, then the unchanged input
        // object.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // check that settings are complete and configure node accordingly
        try {
            // Any validation failure is replaced by one generic message, so the node shows as
            // unconfigured rather than reporting the field.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // use the configuration of the selected result format to compute the outspec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // for optional pass-through, add the port specs
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
        // intentionally do nothing
        // please note that validation is performed when the node is configured, therefore
        // it is NOT necessary to validate everything here. instead, we only want to check
        // for settings that indicate invalid settings that were probably saved with old
        // versions of the node
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without further checks; each missing key falls back to a default inside
        // CaseMarkersCreateNodeSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // intentionally do nothing (no internal state)
    }

    /**
     * The same value serves as the accept header and as the argument the mapper uses for both spec
     * and table.
     */
    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
