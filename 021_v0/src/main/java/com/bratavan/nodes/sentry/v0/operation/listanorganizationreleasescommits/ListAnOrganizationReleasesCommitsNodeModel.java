/*
 * Node model that lists the commits of one release by sending a single GET request and turning the
 * JSON reply into a table. configure validates the settings and asks the chosen response mapper
 * for the output spec. execute takes the server URL and interceptors from the incoming
 * configuration spec, fills the organization and version into the path, sends the request and
 * hands the response to the same mapper. The configuration input is then passed on unchanged as a
 * second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationreleasescommits;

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
 * This is the model implementation of ListAnOrganizationReleasesCommits.
 * 
 *
 */
class ListAnOrganizationReleasesCommitsNodeModel extends NodeModel {

    /**
     * The logger is used to print info/warning/error messages to the KNIME console and to the KNIME log file.
     * Retrieve it via 'NodeLogger.getLogger' and the corresponding plug-in namespace.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationReleasesCommitsNodeModel.class);

    /** The node settings store the user settings (appear in the dialog). */
    private final ListAnOrganizationReleasesCommitsNodeSettings nodeSettings = new ListAnOrganizationReleasesCommitsNodeSettings();

    protected ListAnOrganizationReleasesCommitsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory builds one input port, so the DEFAULT branch only serves a model constructed
        // with no inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/commits/";

        // Each placeholder is replaced with the URL-encoded setting, giving
        // /api/0/organizations/<encoded id>/releases/<encoded version>/commits/. String.valueOf
        // would turn a null setting into the text "null", but configure rejects null values before
        // the node can execute.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
        // The server URL from the config spec is joined to the path by plain concatenation, and
        // the builder adds no query parameters before build.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        
        
        final HttpUrl url = urlBuilder.build();
        // A GET carries no body, and OkHttp's method() rejects a non-null body for GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the configuration spec are added before the logging
        // interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add an interceptor to log additional infos when using log level DEBUG
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full bodies, but that output only appears when the logger
        // emits DEBUG messages.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as actually sent, including headers that
        // application interceptors added.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // Set HTTP method and body
        requestBuilder.method("GET", requestBody);

        // Asks the server for JSON, the same type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface here as IOException.
        final Response response = call.execute();
        // Any status outside 200–299 fails the node: a 404 whose body is the text E becomes
        // IOException "Encountered HTTP status 404: E", and an empty body leaves just the status
        // part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen in the settings reads the response and builds the first output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        if (getNrInPorts() == 0) {
        // return the transformed request result
            return new PortObject[] { responseTable };
        } else {
            // The incoming config object is forwarded untouched as the second output.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // validate the settings and throw an exception otherwise
        try {
            // Every validation failure is replaced by one generic message, so the specific missing
            // field is not reported here.
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper and the response type alone, without contacting
        // the server.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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

        // save user settings to the config object
        this.nodeSettings.saveSettingsTo(settings);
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

        // No checks run before this because validateSettings accepts anything; configure reports
        // missing values later.
        this.nodeSettings.loadSettingsFrom(settings);
    }



    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // intentionally left blank
    }

    /**
     * Fixed media type used both for the accept header and to tell the mapper how to read the
     * body.
     */
    private String getResponseType() {
        return "application/json";
    }
}
