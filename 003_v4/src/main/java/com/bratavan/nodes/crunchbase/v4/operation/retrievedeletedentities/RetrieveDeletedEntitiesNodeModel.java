/*
 * Sends one GET request to the deleted_entities path under a base URL. The URL and extra
 * interceptors come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. A query parameter is added only
 * for each option the settings mark as enabled. A non-success status becomes an IOException;
 * otherwise the mapper selected by the settings turns the response into a table. configure and
 * execute use the same mapper and response type, so the declared spec matches the produced table,
 * and any config input is passed through as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * Node model that retrieves deleted entities via HTTP.
 */
class RetrieveDeletedEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(RetrieveDeletedEntitiesNodeModel.class);

    /**
     * Single settings instance shared by configure, execute and the save/load methods;
     * loadValidatedSettingsFrom overwrites its fields in place.
     */
    private final RetrieveDeletedEntitiesNodeSettings nodeSettings = new RetrieveDeletedEntitiesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected RetrieveDeletedEntitiesNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        // With zero input ports the default config is used; otherwise only the spec of the first
        // input object is read, not its content.
        final ConfigPortObjectSpec configSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String baseUrl = configSpec.getUrl();
        String path = "/deleted_entities";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
        // Each parameter is gated by its own enabled flag, so a disabled option is never sent even
        // if it holds a value; String.valueOf turns a null value into the text "null".
        if (nodeSettings.collectionIdsEnabled()) {
            urlBuilder.addQueryParameter("collection_ids", String.valueOf(nodeSettings.collectionIds()));
        }
        if (nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        if (nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        if (nodeSettings.limitEnabled()) {
            // Example: limitEnabled set with the default limit 0 appends limit=0 to the query.
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.deletedAtOrderEnabled()) {
            urlBuilder.addQueryParameter("deleted_at_order", String.valueOf(nodeSettings.deletedAtOrder()));
        }
        HttpUrl httpUrl = urlBuilder.build();

        // GET carries no body; OkHttp's Request.Builder rejects a non-null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are registered first; logging is a network interceptor at BODY
        // level, so full bodies go to the debug log while the X-cb-user-key header value is
        // redacted.
        configSpec.addInterceptors(httpClientBuilder);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("X-cb-user-key");
        httpClientBuilder.addNetworkInterceptor(logging);
        OkHttpClient httpClient = httpClientBuilder.build();

        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        httpRequestBuilder.method("GET", requestBody);
        // The accept header and both mapper lookups share getResponseType, so the requested media
        // type matches what the mapper parses.
        httpRequestBuilder.header("accept", getResponseType());
        Request request = httpRequestBuilder.build();
        Call call = httpClient.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        // On failure the body text is appended when non-empty, e.g. status 404 with body "x" gives
        // "Encountered HTTP status 404: x".
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                errorMessage += ": " + body;
            }
            throw new IOException(errorMessage);
        }

        // Mapper lookup throws if the stored result format matches no mapper identifier.
        BufferedDataTable contentTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // Output order matches configure: the table first, then the unchanged config input when a
        // port exists.
        return getNrInPorts() == 0 ? new PortObject[] { contentTable } : new PortObject[] { contentTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the detailed reason is
            // not shown to the user.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec contentSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[] { contentSpec } : new PortObjectSpec[] { contentSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Loads without checking, because validateSettings accepts anything; missing keys fall
        // back to defaults inside the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }

    /**
     * Fixed media type, used for the accept header and passed to the mapper in both configure and
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
