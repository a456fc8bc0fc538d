/*
 * Sends one HTTP GET to the source-map-debug endpoint of the configured server for a single event,
 * and turns the JSON response into a table. configure validates the settings and declares the
 * output spec from the selected response mapper. execute reads the server URL and interceptors
 * from the incoming configuration spec, builds the path and query from the settings, sends the
 * request, and hands the response to that same mapper. The settings object is the only state;
 * loadValidatedSettingsFrom fills it and saveSettingsTo writes it back.
 */
package com.bratavan.nodes.sentry.v0.operation.debugissuesrelatedtosourcemapsforagivenevent;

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

class DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel.class);

    private final DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel(PortType[] inPorts,
            PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default configuration spec is used. Otherwise the spec of the first
        // input supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // REQUEST
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/events/{event_id}/source-map-debug/"; //$NON-NLS-1$
        // Each placeholder is replaced by the encoded setting value. The three replacements are
        // independent of each other, so their order does not matter.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{event_id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.eventId())));
        // HttpUrl.parse returns null when the joined text is not a well-formed http or https URL,
        // and in that case newBuilder throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Both indexes are always sent, so the defaults add frame_idx=0&exception_idx=0 to the
        // query.
        urlBuilder.addQueryParameter("frame_idx", String.valueOf(nodeSettings.frameIdx()));
        urlBuilder.addQueryParameter("exception_idx", String.valueOf(nodeSettings.exceptionIdx()));
        HttpUrl url = urlBuilder.build();
        // A GET carries no body, and OkHttp expects a null body for it.
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added to the builder before the logging
        // interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // configure logging
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, headers and bodies of each request and response are logged at debug
        // level, with the Authorization header masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // build client
        OkHttpClient client = clientBuilder.build();

        // build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody); 
        // This asks for JSON, the same type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType()); 
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 fails the node. The response body is read and appended when
        // it is non-empty, for example "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format builds the output table from the successful
        // response.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The input configuration object is passed through unchanged as the second output so later
        // nodes can reuse it.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // validate settings
        try {
            // Failing here keeps the node unconfigured until the dialog has supplied the required
            // values. The specific message from the settings is replaced by a generic prompt.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        // The declared spec comes from the same mapper and response type that execute uses.
        DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());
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
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // This writes the current values, including nulls for unset text settings.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // settings are validated in configure
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Settings load without checks, since configure does the validation. Missing keys take the
        // settings' defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // ignore
    }

    /**
     * This fixed media type is used both for the accept header and for the mapper's spec and
     * table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
