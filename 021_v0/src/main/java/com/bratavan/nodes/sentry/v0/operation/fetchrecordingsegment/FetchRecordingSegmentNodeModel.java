/*
 * Sends one GET request to a replay recording-segment endpoint and turns the response into a
 * table. execute takes the base URL and the client interceptors from the incoming configuration
 * port spec and fills four path placeholders from the node settings. It then hands the successful
 * response to the response mapper chosen in the settings. configure validates the same settings
 * and asks that mapper for the output spec ahead of execution. The configuration port object is
 * passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.fetchrecordingsegment;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the node model implementation of "FetchRecordingSegment".
 * 
 */
class FetchRecordingSegmentNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(FetchRecordingSegmentNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and written back by saveSettingsTo; execute and
     * configure only read it.
     */
    private final FetchRecordingSegmentNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected FetchRecordingSegmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);

        nodeSettings = new FetchRecordingSegmentNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration replaces the incoming spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced by its URL-encoded setting. For example, organization
        // "org1", project "proj1", replay "r1" and segment 3 give
        // /api/0/projects/org1/proj1/replays/r1/recording-segments/3/. A null setting becomes the
        // text "null" through String.valueOf.
        var path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/replays/{replay_id}/recording-segments/{segment_id}/";

        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

        path = path.replace("{replay_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));

        path = path.replace("{segment_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.segmentId())));

        // Plain string concatenation, so a server URL ending in a slash produces a double slash
        // before "api". If the result is not a valid http or https URL, HttpUrl.parse returns null
        // and newBuilder fails.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // OkHttp rejects a body on GET, so the body stays null.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // A network interceptor at BODY level logs each request and response, bodies included, at
        // debug level. It sees them as sent on the wire, after the configuration interceptors have
        // made their changes.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials added by the config interceptors out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the server is asked for
        // the format that the mapper parses.
        requestBuilder.header("accept", getResponseType());

        String message;
        String bodyString;

        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure surfaces as an IOException out of
        // execute.
        final var response = call.execute();
        // Any non-2xx status fails the node with an IOException holding the status and the
        // response body when it is non-empty, for example "Encountered HTTP status 404: " followed
        // by the body.
        if (!response.isSuccessful()) {
            message = "Encountered HTTP status " + response.code();
            bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response into the output table using the execution
        // context.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // The incoming configuration port object is returned as is, so later nodes can reuse the
        // same connection settings.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific reason from validateSettings is dropped in favour of one generic
            // message.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type as in execute, so the announced spec
        // matches the table produced there.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        // validateSettings accepts anything, so loading does not fail here; missing keys fall back
        // to defaults inside loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * A fixed media type, used both for the accept header and to tell the mapper how to read the
     * body.
     */
    private String getResponseType() {
        return "application/json";
    }

}
