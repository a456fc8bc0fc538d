/*
 * Runs the recipe search query analysis as one HTTP GET and turns the response into a data table.
 * Execution takes the server URL and extra interceptors from the configuration spec on the input
 * port, puts the query into the "q" parameter, sends the request with OkHttp and hands the
 * response to the mapper chosen in the settings. Configuration checks the settings and derives the
 * output table spec from that same mapper, so both stages rely on settings loaded through
 * loadValidatedSettingsFrom. The input configuration is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.spoonacular.operation.analyzearecipesearchquery;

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
 * Node model.
 */
class AnalyzeARecipeSearchQueryNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AnalyzeARecipeSearchQueryNodeModel.class);

    private final AnalyzeARecipeSearchQueryNodeSettings nodeSettings = new AnalyzeARecipeSearchQueryNodeSettings();

    /**
     * Node constructor.
     *
     * @param inPorts
     *            Definition of the input ports
     * @param outPorts
     *            Definition of the output ports
     */
    protected AnalyzeARecipeSearchQueryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used and only the table is returned;
        // with one, its spec supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/queries/analyze";
        // The path is joined to the server URL by plain string concatenation, so the configured
        // URL must not end in a slash or the request gets a double slash.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value, so spaces and symbols in the query are
        // escaped.
        urlBuilder.addQueryParameter("q", String.valueOf(nodeSettings.q()));
        final HttpUrl url = urlBuilder.build();
        // Stays null because OkHttp rejects a request body for GET in method().
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Configuration interceptors are added first; the logging interceptor below is a network
        // interceptor, so it logs the request as it goes over the network.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Writes full request and response bodies to the node log at debug level; the value of the
        // x-api-key header is redacted from that output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below both use getResponseType, so the requested and
        // parsed media types always match.
        requestBuilder.header("accept", getResponseType());
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException and fail
        // the node.
        final Response response = call.execute();
        
        // Any non-2xx status fails the node; for example a 404 with body "not found" gives
        // "Encountered HTTP status 404: not found", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper turns the response into a table using the same media type that was requested.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation message is replaced by one generic hint, so the user is told to
            // configure the node rather than which field is missing.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and media type execute uses, so downstream nodes see
        // the output columns before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Not Needed
    }

    /**
     * This operation always requests and parses JSON.
     */
    private String getResponseType() {
        return "application/json";
    }
}
