/*
 * Runs one HTTP GET for a single process id against a base URL taken from the incoming config
 * port, and turns the response into a data table. configure validates the settings and predicts
 * the table spec from the chosen response mapper. execute builds an OkHttp client with the
 * config's interceptors plus body-level debug logging, sends the request with a JSON accept
 * header, and throws on a non-2xx status. It then hands the response to the same mapper. The input
 * config object is returned unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocess;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

/** The node model for the “Get process” node. */
class GetProcessNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetProcessNodeModel.class);

    private final GetProcessNodeSettings nodeSettings = new GetProcessNodeSettings();

    protected GetProcessNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast relies on the factory declaring a ConfigPortObject input.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String url = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/processes/{processId}";
        // The id is converted to its decimal string and path-encoded before substitution. For
        // example, id 42 becomes "/processes/42", which is then appended directly to the base URL
        // string.
        path = path.replace("{processId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.processId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url + path).newBuilder();
        final var okHttpBuilder = new OkHttpClient().newBuilder();

        // The config spec registers its own interceptors first. The logger below is added as a
        // network interceptor, so it sees the request as actually sent over the network.
        configPortObjectSpec.addInterceptors(okHttpBuilder);

        final var logger = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging also prints headers, so the api-key header value is masked in the
        // debug log.
        logger.redactHeader("api-key");
        okHttpBuilder.addNetworkInterceptor(logger);

        final OkHttpClient okHttpClient = okHttpBuilder.build();
        Request.Builder okRequestBuilder = new Request.Builder();

        // set url
        okRequestBuilder.url(urlBuilder.build());

        RequestBody bodyRequest = null;
        exec.setProgress("Sending request");
        // A GET carries no body, so null is passed as the request body.
        okRequestBuilder.method("GET", bodyRequest);

        // The accept type comes from getResponseType, the same value given to the mapper below, so
        // the request and the table conversion agree on the format.
        okRequestBuilder.header("accept", getResponseType());

        Request request = okRequestBuilder.build();
        Call call = okHttpClient.newCall(request);

        exec.setProgress("Receiving response");
        // This blocks until the response arrives. An IOException from the network propagates out
        // of execute.
        Response response = call.execute();
        if (!response.isSuccessful()) {

            String msg = "Encountered HTTP status " + response.code();
            // Reading the body consumes it. For example, a 404 with a non-empty body produces
            // "Encountered HTTP status 404: " followed by that body text.
            String bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                msg += ": " + bodyString;
            }
            throw new IOException(msg);
        }

        // Conversion is left entirely to the mapper selected in the settings.
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
            // The specific validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseTableSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseTableSpec };
        } else {
            // The config output spec mirrors the input spec, matching the pass-through of the
            // input object in execute.
            return new PortObjectSpec[] { responseTableSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // The framework's validateSettings hook above does nothing, so any stored values are
        // loaded as they are.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do here.
    }

    /**
     * This is a fixed accept type used both for the request header and for the mapper's spec and
     * table, keeping configure and execute consistent.
     */
    private String getResponseType() {
        return "application/json";
    }
}
