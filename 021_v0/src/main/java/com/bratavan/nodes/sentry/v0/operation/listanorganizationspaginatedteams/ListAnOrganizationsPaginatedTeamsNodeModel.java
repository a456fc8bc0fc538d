/*
 * Runs one HTTP GET request for an organization's SCIM groups and turns the response into a table.
 * The framework loads settings into the nodeSettings field. configure validates those settings and
 * derives the output spec. execute builds the URL from the input configuration's server URL, the
 * encoded organization and the enabled query parameters. It then sends the request through an
 * OkHttp client carrying the configuration's interceptors plus debug logging, and maps a
 * successful response with the chosen result format. The input configuration object is returned
 * unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationspaginatedteams;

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
 * The node model for the "List an Organization's Paginated Teams" node.
 */
class ListAnOrganizationsPaginatedTeamsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsPaginatedTeamsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure, execute and saveSettingsTo.
     */
    private final ListAnOrganizationsPaginatedTeamsNodeSettings nodeSettings;

    /**
     * Creates a new node model.
     *
     * @param inPorts the input ports
     * @param outPorts the output ports
     */
    protected ListAnOrganizationsPaginatedTeamsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);

        nodeSettings = new ListAnOrganizationsPaginatedTeamsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the URL and the
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Groups";
        // The organization value is encoded by Utils before it replaces the placeholder.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
            .newBuilder();
        // Only enabled parameters are added, and disabled ones are left out entirely. With start
        // index 1 and count 10 enabled, the URL ends in "?startIndex=1&count=10".
        if (nodeSettings.startIndexEnabled()) {
            urlBuilder.addQueryParameter("startIndex", String.valueOf(nodeSettings.startIndex()));
        }
        if (nodeSettings.countEnabled()) {
            urlBuilder.addQueryParameter("count", String.valueOf(nodeSettings.count()));
        }
        if (nodeSettings.filterEnabled()) {
            urlBuilder.addQueryParameter("filter", String.valueOf(nodeSettings.filter()));
        }
        if (nodeSettings.excludedAttributesEnabled()) {
            // Each value becomes a repeated parameter, so ["members", "id"] yields
            // "excludedAttributes=members&excludedAttributes=id". An empty list adds nothing.
            for (final String value : nodeSettings.excludedAttributes()) {
                urlBuilder.addQueryParameter("excludedAttributes", value);
            }
        }
        final HttpUrl url = urlBuilder.build();
        // Remains null because OkHttp rejects a request body on GET.
        RequestBody requestBody = null;

        final OkHttpClient client;
        {
            final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

            // The configuration's interceptors are added first. Logging is added as a network
            // interceptor, so it records the request as actually sent. The Authorization header is
            // redacted, and bodies are logged at debug level.
            configPortObjectSpec.addInterceptors(clientBuilder);

            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.redactHeader("Authorization");
            clientBuilder.addNetworkInterceptor(loggingInterceptor);

            client = clientBuilder.build();
        }

        final Request request;
        {
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            exec.setProgress("Sending request");
            requestBuilder.method("GET", requestBody);
            // The accept header uses the same type that the mapper receives, so the requested
            // format and the parsing agree.
            requestBuilder.header("accept", getResponseType());
            request = requestBuilder.build();
        }

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 fails the node with the code and the body text, for example
        // "Encountered HTTP status 404: {...}". An empty body gives only the code.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the result format setting reads the response and builds the
        // output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // The output arrays match configure: the table first, then the configuration passed
        // through.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do at the moment
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do at the moment
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
         nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here. Validation happens in configure, which rejects incomplete settings
     * before execution.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // no additional validation than in the nodeSettings are necessary
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced with a generic request to configure the node, and
            // the original message is dropped.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the
        // configured table matches the executed one.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
            .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void reset() {
        // nothing to reset at the moment
    }

    /**
     * A single content type serves both the accept header and the mapper, in configure and in
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
