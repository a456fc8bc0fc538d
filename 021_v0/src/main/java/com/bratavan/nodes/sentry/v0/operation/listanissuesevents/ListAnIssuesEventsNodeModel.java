/*
 * Sends one HTTP GET to the issue-events endpoint and turns the JSON reply into a data table.
 * configure validates the settings and works out the output spec from the chosen response mapper.
 * execute takes the server URL and interceptors from the connection spec on input port 0, fills in
 * the path, sends the request and hands the response to that same mapper. The input connection
 * object is passed through unchanged as the second output. Settings reach the model only through
 * loadValidatedSettingsFrom, and saveSettingsTo writes them back.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissuesevents;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class ListAnIssuesEventsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnIssuesEventsNodeModel.class);

    private final ListAnIssuesEventsNodeSettings nodeSettings = new ListAnIssuesEventsNodeSettings();

    protected ListAnIssuesEventsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection spec is used and only the table is returned;
        // with a port, its spec supplies the URL and the client interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/events/";
        // Each placeholder is replaced by the setting after Utils.encodeUrlPathComponent has
        // encoded it; String.valueOf would turn a null into the text "null", but configure rejects
        // null values before execution.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
        path = path.replace("{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.issueId())));
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The query parameter is sent only when enabled: enabled with the box unchecked gives
        // "?full=false", while disabled sends no "full" parameter at all.
        if(nodeSettings.fullEnabled()) {
            urlBuilder.addQueryParameter("full", String.valueOf(nodeSettings.full()));
        }
        var url = urlBuilder.build();
        RequestBody requestBody = null;
        // The connection's interceptors are added as application interceptors. Logging runs as a
        // network interceptor, so it records the request as finally sent, including headers those
        // interceptors add, at debug level with full bodies and the Authorization value redacted.
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET goes with a null body, as OkHttp requires for this method.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both take their type from getResponseType, so the
        // parser receives the format that was asked for.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any unsuccessful status fails the node with an IOException that carries the status code
        // and, when not empty, the response body, e.g. "Encountered HTTP status 404: " followed by
        // the body text.
        if(!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if(bodyString != null && ! bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat reads the response; its table has to match the spec
        // that configure returned for the same mapper.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObject[] {
                    responseTable
            };
        } else {
            return new PortObject[] {
                    responseTable,
                    inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic request to configure the
        // node.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec depends only on the settings, not on the input spec, which goes straight
        // through as the second output.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec, };
        } else {
            return new PortObjectSpec[] {
                    responseSpec,
                    inSpecs[0]
            };
        }
    }

    /**
     * No state is kept between runs, so there is nothing to load, save or reset here.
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One fixed media type serves the accept header, the spec and response parsing.
     */
    private String getResponseType() {
        return "application/json";
    }

}
