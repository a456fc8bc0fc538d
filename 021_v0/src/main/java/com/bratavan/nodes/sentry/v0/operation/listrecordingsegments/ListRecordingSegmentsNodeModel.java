/*
 * Runs the node by sending one HTTP GET to the recording-segments endpoint of a replay and turning
 * the JSON response into a table. The server URL and extra interceptors come from the first
 * input's ConfigPortObjectSpec, or from a default spec when there is no input port. Path
 * identifiers and optional query parameters come from nodeSettings, which
 * loadValidatedSettingsFrom fills. configure validates and derives the output spec from the same
 * response mapper that execute uses, and the configuration input is passed on as the second
 * output.
 */
package com.bratavan.nodes.sentry.v0.operation.listrecordingsegments;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * Node model of the "ListRecordingSegments" node.
 * This node returns a list of recording-segments belonging to a specified replay.
 */
class ListRecordingSegmentsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListRecordingSegmentsNodeModel.class);

    /**
     * Shared by configure and execute; it holds whatever loadValidatedSettingsFrom last loaded.
     */
    private final ListRecordingSegmentsNodeSettings nodeSettings = new ListRecordingSegmentsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListRecordingSegmentsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default spec is used, and the output array then holds only the
        // table.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced with its URL-path-encoded setting. String.valueOf turns a
        // null setting into the text null rather than throwing.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/replays/{replay_id}/recording-segments/";
        path = path.replace("{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{replay_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));
        // HttpUrl.parse returns null for a server URL it cannot parse, in which case newBuilder
        // throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Optional parameters are added only when their flag is set. For example, perPageEnabled
        // with perPage 50 appends per_page=50, while a disabled cursor adds nothing.
        if (nodeSettings.cursorEnabled()) {
            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }
        if (nodeSettings.perPageEnabled()) {
            urlBuilder.addQueryParameter("per_page", String.valueOf(nodeSettings.perPage()));
        }
        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody = null;
        // The config spec's interceptors are added first. The logging interceptor then writes
        // requests and responses at BODY level to the debug log, with the Authorization header
        // redacted.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET carries no body, so the request body is null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException.
        final Response response = call.execute();
        // A status outside 2xx aborts with an IOException carrying the code and, when present, the
        // body text. For a 404 the message begins Encountered HTTP status 404: and then the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format setting turns the response into the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message asking the user to configure
            // the node, so the specific reason is dropped.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type as execute, so the announced spec matches the
        // produced table.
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
        nodeSettings.loadSettingsFrom(settings);
    }

	/**
	 * The single media type used for the accept header and passed to the mapper's getSpec and
	 * getTable.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
