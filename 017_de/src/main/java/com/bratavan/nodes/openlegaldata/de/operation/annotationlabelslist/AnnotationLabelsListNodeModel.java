/*
 * Executes a single GET against the configured server's "/annotation_labels/" path and turns the
 * response into a table through the selected ResponseMapper. The base URL and extra client
 * interceptors come from the input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. configure validates the settings
 * and announces the mapper's table spec; execute builds the URL, client and request, fails on a
 * non-success status and maps the body. With an input port, the config object is passed through as
 * a second output in both methods.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * The node model.
 */
class AnnotationLabelsListNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AnnotationLabelsListNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final AnnotationLabelsListNodeSettings nodeSettings = new AnnotationLabelsListNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AnnotationLabelsListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0)
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

        // build url
        final String serverUrl = configPortObjectSpec.getUrl();
    	String path = "/annotation_labels/";
        final HttpUrl url;
        // The path is appended by plain concatenation, so a base URL ending in "/api" gives
        // ".../api/annotation_labels/".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Only enabled parameters are added, and OkHttp percent-encodes their values; for example,
        // limit enabled at 20 with everything else disabled yields "?limit=20".
        if (nodeSettings.orderingEnabled()) {
            urlBuilder.addQueryParameter("ordering", String.valueOf(nodeSettings.ordering()));
        }
        if (nodeSettings.ownerEnabled()) {
            urlBuilder.addQueryParameter("owner", String.valueOf(nodeSettings.owner()));
        }
        if (nodeSettings.slugEnabled()) {
            urlBuilder.addQueryParameter("slug", String.valueOf(nodeSettings.slug()));
        }
        if (nodeSettings.private_Enabled()) {
            urlBuilder.addQueryParameter("private", String.valueOf(nodeSettings.private_()));
        }
        if (nodeSettings.trustedEnabled()) {
            urlBuilder.addQueryParameter("trusted", String.valueOf(nodeSettings.trusted()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        url = urlBuilder.build();


        // GET carries no payload; OkHttp accepts a null body for GET.
        final RequestBody requestBody = null;

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec contributes its own interceptors before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // add logging interceptor to log request/response body
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs full request and response bodies at debug level, with the Authorization
        // header value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // set http method and payload
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // set response format
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call; the node thread blocks until the server answers.
        final Response response = call.execute();

        // handle response
        if (!response.isSuccessful()) {
            // A non-2xx status becomes an IOException carrying the status code and, when present,
            // the response body text.
            String message = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty())
                message += ": " + responseBody;
            throw new IOException(message);
        }

        // The mapper reads the response body and builds the output table in the execution context.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output layout must match what configure returns: the table alone, or the table plus the
        // unchanged config object.
        if (getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            // pass on config
            return new PortObject[] { responseTable, inObjects[0] };
    }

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
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings here; the checks happen in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // no validation needed here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
        nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Every validation failure is replaced by one generic message telling the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The mapper derives the output spec from the response type alone, so it is known before
        // any request is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec };
        else
            // pass on config
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void reset() {
        // no operation
    }

    // --------------------------------------------------------------------------------

    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
