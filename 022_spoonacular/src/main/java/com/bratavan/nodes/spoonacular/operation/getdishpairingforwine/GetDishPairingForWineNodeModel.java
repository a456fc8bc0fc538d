/*
 * Calls the wine dish-pairing endpoint and turns its reply into a table. configure validates the
 * settings and returns the table spec from the chosen response mapper. execute takes the server
 * URL and client interceptors from the input configuration spec, sends a GET with the wine as a
 * query parameter, fails on a non-success status, and maps the body to a table. The input
 * configuration is passed through unchanged as the second output, and one settings object, loaded
 * by loadValidatedSettingsFrom, is read by both configure and execute.
 */
package com.bratavan.nodes.spoonacular.operation.getdishpairingforwine;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetDishPairingForWine.
 * Get a dish pairing for a wine.
 *
 */
class GetDishPairingForWineNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDishPairingForWineNodeModel.class);

    private final GetDishPairingForWineNodeSettings nodeSettings = new GetDishPairingForWineNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetDishPairingForWineNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without input ports, the default configuration spec is used and only the table is
        // returned; the factory builds this node with one input port.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/wine/dishes";
        // The path is appended as text, so a server URL ending in a slash yields a double slash,
        // and HttpUrl.parse returns null for anything that is not an absolute http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value, so a wine such as "pinot noir" is sent as
        // "pinot%20noir".
        urlBuilder.addQueryParameter("wine", String.valueOf(nodeSettings.wine()));
        HttpUrl url = urlBuilder.build();
        // This must stay null because OkHttp rejects a request body for GET.
        RequestBody body = null;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("x-api-key");
        // Added as a network interceptor after the spec's interceptors, the logger records full
        // bodies at debug level with the x-api-key header value hidden.
        okHttpClientBuilder.addNetworkInterceptor(logging);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The accept header and the mapper both use getResponseType, so they always request and
        // parse the same format.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A failing status becomes an IOException carrying the code and any body text; for
        // example, a 401 with body "denied" gives "Encountered HTTP status 401: denied".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseDataTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseDataTable};
        } else {
            return new PortObject[] { responseDataTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The detailed message from the settings check is replaced by one generic prompt to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseTableSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseTableSpec};
        } else {
            return new PortObjectSpec[] { responseTableSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to defaults, with wine null; the empty validateSettings accepts
        // anything, so the real check happens in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
