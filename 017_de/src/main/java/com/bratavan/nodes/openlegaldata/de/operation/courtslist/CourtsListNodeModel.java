/*
 * Runs the courts list query and returns the reply as a table. execute takes the server
 * configuration from ConfigPortObjectSpec.DEFAULT when the node has no input port, and from the
 * first input's spec otherwise. It builds a GET request to the server's /courts/ path with one
 * query parameter per enabled filter and sends it through OkHttp using the configuration's
 * interceptors plus debug logging. The selected ResponseMapper then converts the reply into a
 * table. configure validates the settings and asks the same mapper for the output spec. When an
 * input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtslist;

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

class CourtsListNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CourtsListNodeModel.class);

    private final CourtsListNodeSettings nodeSettings = new CourtsListNodeSettings();

    protected CourtsListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Resolve server configuration (default or from input port)
        ConfigPortObjectSpec configPortObjectSpec;
        // The number of input ports, fixed in the constructor, decides where the configuration
        // comes from. The same check in configure and at the end of execute decides the output
        // arity.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Build url
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/courts/";
        // The path is appended to the server URL as plain text before parsing, so the configured
        // URL supplies scheme, host and any base path.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A disabled filter is left out of the query entirely rather than sent empty. For example,
        // with only limit enabled at 10, the URL ends in /courts/?limit=10.
        if (nodeSettings.courtTypeEnabled()) {
            urlBuilder.addQueryParameter("court_type", String.valueOf(nodeSettings.courtType()));
        }
        if (nodeSettings.slugEnabled()) {
            urlBuilder.addQueryParameter("slug", String.valueOf(nodeSettings.slug()));
        }
        if (nodeSettings.codeEnabled()) {
            urlBuilder.addQueryParameter("code", String.valueOf(nodeSettings.code()));
        }
        if (nodeSettings.stateIdEnabled()) {
            urlBuilder.addQueryParameter("state_id", String.valueOf(nodeSettings.stateId()));
        }
        if (nodeSettings.cityIdEnabled()) {
            urlBuilder.addQueryParameter("city_id", String.valueOf(nodeSettings.cityId()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        HttpUrl url = urlBuilder.build();

        // Create request body (default: empty)
        RequestBody requestBody = null;

        // Build http client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The logging interceptor writes full request and response bodies at debug level with the
        // Authorization header masked. Because it is added as a network interceptor, it logs the
        // request as actually sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // Send request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The response type is sent as the accept header. The same value is passed to the mapper,
        // so the parser always matches the format that was requested.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // A non-2xx status becomes an IOException carrying the status and any body text, for
        // example "Encountered HTTP status 404: not found". This fails the node's execution.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response body and builds the output table in the execution context.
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
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends on both the chosen mapper and the response type. It therefore
        // agrees with the table execute later produces from the same settings.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so invalid settings are still loaded and are only rejected when
     * configure runs.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // settings are validated in configure method
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are loaded into the same nodeSettings instance that configure and execute read.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * Shared by configure and execute so both use the same response type.
     */
    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
