/*
 * Sends one GET request to the vector store usage endpoint of the configured API and turns the
 * response into a data table. configure validates the settings and reports the output spec without
 * any network call. execute reads the config from the optional input port, builds the query URL
 * from the enabled settings and sends it through an OkHttp client that carries the config's
 * interceptors plus a debug logger. It then maps the response with the mapper chosen in the
 * settings. When an input port exists, its config object is passed through unchanged as a second
 * output, so configure and execute must keep the same port layout.
 */
package com.bratavan.nodes.openai.v1.operation.usagevectorstores;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class UsageVectorStoresNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger
            .getLogger(UsageVectorStoresNodeModel.class);

    /**
     * One mutable settings instance shared by every callback: loadValidatedSettingsFrom overwrites
     * its fields, saveSettingsTo writes them out, and configure and execute read them.
     */
    private final UsageVectorStoresNodeSettings nodeSettings = new UsageVectorStoresNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected UsageVectorStoresNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings(value = {"resource"})
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no config object, so the default config supplies the base
        // URL and interceptors; with a port, port 0 must carry a ConfigPortObjectSpec or the cast
        // fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build request url
        final String url = configPortObjectSpec.getUrl();
        final String endpoint = "/organization/usage/vector_stores";
        // The endpoint path is appended as plain text, so a base of X/v1 yields
        // X/v1/organization/usage/vector_stores.
        HttpUrl parsedUrl = HttpUrl.parse(url + endpoint);
        final HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

        // Query Parameter
        urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
        // start_time is always sent, even at its default of 0; each later parameter is added only
        // when its enabled flag is set, so a disabled value stays in the settings but never
        // reaches the URL.
        if (nodeSettings.endTimeEnabled()) {
            urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
        }
        if (nodeSettings.bucketWidthEnabled()) {
            urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
        }
        if (nodeSettings.projectIdsEnabled()) {
            // Each array element becomes its own repeated parameter, e.g. ids {a, b} give
            // project_ids=a&project_ids=b, and an empty array adds nothing.
            Arrays.stream(nodeSettings.projectIds()).forEach(val -> urlBuilder.addQueryParameter("project_ids", val));
        }
        if (nodeSettings.groupByEnabled()) {
            Arrays.stream(nodeSettings.groupBy()).forEach(val -> urlBuilder.addQueryParameter("group_by", val));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        final HttpUrl requestUrl = urlBuilder.build();

        // build request body
        RequestBody body = null;


        // set up the request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config adds its interceptors to the builder before the client is built, and a new
        // client is built on every execute.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Log at Level.BODY to see the response in the debug log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging writes headers and bodies to the debug log, so the Authorization
        // header is masked to keep credentials out of it.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor the logger sees the request as it goes on the wire, after
        // application interceptors have changed it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);

        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so body must stay null here.
        requestBuilder.method("GET", body);
        // The same media type is later handed to the mapper, so the accept header and the parsing
        // agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // get the response
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException and fail
        // the node.
        final Response response = call.execute();

        // handle non-successful responses
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            // The whole error body is read and appended, e.g. a 401 with a JSON error gives
            // "Encountered HTTP status 401: {...}".
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                errorMessage += ": " + bodyString;
            }
            throw new IOException(errorMessage);
        }

        // The mapper is looked up by the stored result format, so execute fails here if no mapper
        // matches.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order mirrors configure: the table first, then the unchanged input object when a
        // port exists.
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
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific reason
            // from validateSettings is not shown.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper and the media type alone, so it is known before any
        // request is sent.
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * The single media type used both for the accept header and for telling the mapper how to read
     * and describe the response.
     */
    private String getResponseType() {
        return "application/json";
    }

}
