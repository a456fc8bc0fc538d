/*
 * Sends a PUT request with the configured JSON body to an issue URL built from the organization
 * and issue settings, and turns the JSON reply into a data table. configure validates the settings
 * and reports output specs from the chosen response mapper. execute reads the server URL and
 * interceptors from the incoming configuration port, builds an OkHttp client with debug logging,
 * sends the request, and fails on any non-success status. The configuration input is passed
 * through unchanged as the second output. Settings are loaded without separate validation and are
 * only checked in configure.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissue;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of "UpdateAnIssue".
 *
 *
 */
class UpdateAnIssueNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnIssueNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
     * other state, so reset and the internals methods have nothing to do.
     */
    private final UpdateAnIssueNodeSettings nodeSettings = new UpdateAnIssueNodeSettings();

    protected UpdateAnIssueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input port, the spec comes from the connected configuration
        // object; the zero-port branch falls back to ConfigPortObjectSpec.DEFAULT.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // path
        String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/";
        // Placeholders are replaced by the encoded settings values; for example, organization acme
        // and issue 42 give /api/0/organizations/acme/issues/42/, which is then appended to the
        // server URL.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));

        final String urlString = serverUrl + path;
        final var urlBuilder = HttpUrl.parse(urlString).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // body parameters
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        // The body string is sent as-is with an application/json media type; configure has already
        // checked it against the schema through validateSettings.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // create client
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // log HTTP requests and response to KNIME debug log
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level writes request and response headers and bodies to the debug log, with the
        // Authorization header masked so its value does not appear there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // prepare the request
        final Request.Builder requestBuilder = new Request.Builder();

        // set url
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // PUT is paired with the JSON body, since OkHttp requires a non-null body for this method.
        requestBuilder.method("PUT", requestBody);

        // set format of response
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The synchronous call blocks until the response arrives; a network failure surfaces as an
        // IOException and fails the node.
        final Response response = call.execute();

        // handle error response
        if (!response.isSuccessful()) {
            // Any status outside 200 to 299 fails the node with a message such as "Encountered
            // HTTP status 404", followed by the reply text when there is any.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // On success, the selected mapper consumes the response and builds the output table, using
        // the same response type that configure passed to getSpec.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The outputs follow the factory's port order: the response table first, then the
        // unchanged input configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The specific cause is dropped, and the same generic prompt is shown whichever check
            // failed.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks are made here, so any stored settings are accepted on load; missing or invalid
     * values surface only when configure calls validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * Fixed to JSON and used for the accept header as well as for the mapper's spec and table,
     * which keeps the three in step.
     */
    private String getResponseType() {
        return "application/json";
    }
}
