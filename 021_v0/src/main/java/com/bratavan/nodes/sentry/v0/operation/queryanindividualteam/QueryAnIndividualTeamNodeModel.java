/*
 * Runs one HTTP GET against a SCIM group endpoint and turns the reply into a data table. The
 * server address and client interceptors come from the incoming config port spec. The team id and
 * organization come from the settings object, which the framework fills through
 * loadValidatedSettingsFrom. configure checks the settings and gets the output spec from the
 * chosen response mapper. execute builds the URL and client, sends the request, turns a
 * non-success status into an IOException and hands the response to that same mapper; both methods
 * pass the config port on as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualteam;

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

class QueryAnIndividualTeamNodeModel extends NodeModel {

    /**
        * The logger instance.
        */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(QueryAnIndividualTeamNodeModel.class);

    /**
     * Shared by all overrides: saveSettingsTo writes it out and loadValidatedSettingsFrom refills
     * it.
     */
    private final QueryAnIndividualTeamNodeSettings nodeSettings = new QueryAnIndividualTeamNodeSettings();

    protected QueryAnIndividualTeamNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no in-port a default spec is used; otherwise the first input's spec supplies the
        // server URL and the interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
                : ((ConfigPortObjectSpec) inObjects[0].getSpec());

        // The body parameter
        RequestBody requestBody = null;
                String serverUrl = configPortObjectSpec.getUrl();
        // Both placeholders are replaced as text after encoding; for example team id 42 and
        // organization acme give /api/0/organizations/acme/scim/v2/Groups/42.
        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Groups/{team_id}";
                path = path.replace("{team_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamId())));
                                path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, and the
        // newBuilder call then fails with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            
        final HttpUrl url = urlBuilder.build();

        // Build the client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are added to the builder before the logging
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs the headers and bodies of both request and response, sent to the node
        // logger at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as it goes out on the connection.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET must not carry a body in OkHttp, hence the null RequestBody.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same JSON media type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // Send the request and wait for a response
        exec.setProgress("Receiving response");
        // Blocks until the response arrives or the call fails with an IOException.
        final Response response = call.execute();

        // Handle errors if any
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read in full into the message; status 404 with body {"detail":"x"}
            // gives "Encountered HTTP status 404: {"detail":"x"}".
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Create a data table from the response
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        // The output order matches the factory's ports: the table first, then the input config
        // object unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                    responseTable
            };
        } else {
            return new PortObject[] {
                responseTable, inObjects[0]
            };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to load
    }
    
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any incoming settings; the values are checked later in configure through the
     * settings object.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }
    
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            nodeSettings.loadSettingsFrom(settings);
    }
    
    @Override
    protected void reset() {
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Fails when the organization or the result format is null or empty; the specific
            // message is replaced by a general prompt to configure the node.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper and media type that execute passes to getTable.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * Fixed to JSON for both the accept header and the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
