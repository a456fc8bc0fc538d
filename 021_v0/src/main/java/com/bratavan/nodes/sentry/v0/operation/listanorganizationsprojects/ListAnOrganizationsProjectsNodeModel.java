/*
 * Sends one GET request to the organization projects endpoint and turns the response into a table.
 * execute takes the server address and client interceptors from the input configuration spec,
 * builds the URL from the settings, sends the request with debug logging, and passes a successful
 * response to the mapper chosen by the result format. configure validates the settings and gets
 * the output table spec from the same mapper, so the spec and the data come from one source.
 * nodeSettings is the only state; loadValidatedSettingsFrom fills it and saveSettingsTo writes it
 * out.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsprojects;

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
 * This is the model implementation of ListAnOrganizationsProjectsNode. Return a list of projects bound to a organization.
 */
class ListAnOrganizationsProjectsNodeModel extends NodeModel {

    /**
     * Receives every line written by the HTTP logging interceptor below, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsProjectsNodeModel.class);

    private final ListAnOrganizationsProjectsNodeSettings nodeSettings =
        new ListAnOrganizationsProjectsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListAnOrganizationsProjectsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration is used. Otherwise, the first
        // input's spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/projects/";
        // The organization value passes through Utils.encodeUrlPathComponent before replacing the
        // placeholder. String.valueOf turns a null into the text "null" rather than failing.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The cursor query parameter is sent only while enabled; a stored but disabled cursor is
        // ignored.
        if (nodeSettings.cursorEnabled()) {
            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body for GET, so the body stays null.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger records the request as actually sent, with the
        // Authorization header masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is sent as the accept header and passed to the mapper, so the mapper
        // parses the format that was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node. The message holds the status code and,
        // when the body is non-empty, the body text, for example "Encountered HTTP status 404:
        // {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output count matches configure: the table alone when there is no input, otherwise
        // the table followed by the unchanged input configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the node is reported as
        // needing configuration rather than naming the field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper without sending a request, so downstream nodes see the
        // columns before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        // Delegates fully, so the dialog and the model share one key layout.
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
        // Settings are read without prior checks because validateSettings accepts everything;
        // missing values surface in configure instead.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * One fixed media type, used for both the accept header and the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
