/*
 * Sends one HTTP GET to the menu-item search path under the base URL from an optional config input
 * port, and turns the reply into a KNIME table. execute adds a query parameter for each setting
 * whose enabled flag is on. It builds an OkHttp client with the port's interceptors and debug
 * logging, then fails with an IOException when the status is not successful. Otherwise it passes
 * the response to the ResponseMapper that the settings' result format selects. configure validates
 * the settings and takes the output spec from that same mapper and response type. When a config
 * port exists, its object or spec is passed through as a second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchmenuitems;

import com.bratavan.nodes.spoonacular.ResponseMapper;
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

class SearchMenuItemsNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging interceptor's output at debug level, so request and response
     * traffic only shows when debug logging is on.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchMenuItemsNodeModel.class);

    /**
     * The single settings instance shared by configure, execute and settings persistence; its
     * result format decides which mapper builds the output.
     */
    private final SearchMenuItemsNodeSettings nodeSettings = new SearchMenuItemsNodeSettings();

    /**
     * The caller's port arrays decide whether a config port exists; execute and configure treat
     * port 0 as that port whenever getNrInPorts() is not zero.
     */
    protected SearchMenuItemsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Get config port object spec if present.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // Build the URL from components.
        final var url = configPortObjectSpec.getUrl();

        final var path = "/food/menuItems/search";
        // The base URL and path are joined as plain strings, so the result must parse as an
        // absolute http or https URL; otherwise HttpUrl.parse returns null and newBuilder fails.
        final var urlBuilder = HttpUrl.parse(url + path).newBuilder();

        // A parameter is sent only when its flag is on, whatever its value, and String.valueOf
        // turns a null string into "null"; for example, an enabled null query yields query=null in
        // the URL.
        if (nodeSettings.queryEnabled()) urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        if (nodeSettings.minCaloriesEnabled()) urlBuilder.addQueryParameter("minCalories", String.valueOf(nodeSettings.minCalories()));
        if (nodeSettings.maxCaloriesEnabled()) urlBuilder.addQueryParameter("maxCalories", String.valueOf(nodeSettings.maxCalories()));
        if (nodeSettings.minCarbsEnabled()) urlBuilder.addQueryParameter("minCarbs", String.valueOf(nodeSettings.minCarbs()));
        if (nodeSettings.maxCarbsEnabled()) urlBuilder.addQueryParameter("maxCarbs", String.valueOf(nodeSettings.maxCarbs()));
        if (nodeSettings.minProteinEnabled()) urlBuilder.addQueryParameter("minProtein", String.valueOf(nodeSettings.minProtein()));
        if (nodeSettings.maxProteinEnabled()) urlBuilder.addQueryParameter("maxProtein", String.valueOf(nodeSettings.maxProtein()));
        if (nodeSettings.minFatEnabled()) urlBuilder.addQueryParameter("minFat", String.valueOf(nodeSettings.minFat()));
        if (nodeSettings.maxFatEnabled()) urlBuilder.addQueryParameter("maxFat", String.valueOf(nodeSettings.maxFat()));
        // The boolean goes out as the text "true" or "false".
        if (nodeSettings.addMenuItemInformationEnabled()) urlBuilder.addQueryParameter("addMenuItemInformation", String.valueOf(nodeSettings.addMenuItemInformation()));
        // offset and number are sent as set, with no range check here; with offset 20 and number
        // 10 both enabled, the URL ends in offset=20&number=10.
        if (nodeSettings.offsetEnabled()) urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        if (nodeSettings.numberEnabled()) urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));

        final var httpUrl = urlBuilder.build();

        // GET requests carry no body.
        final RequestBody requestBody = null;

        // Configure the client with the port's interceptors and request logging.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors are registered before the logging one, so they run for every
        // request this node sends.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor it logs the request as it goes over the connection, including
        // headers added by earlier interceptors, with the x-api-key value masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build the request.
        exec.setProgress("Sending request");
        final Request.Builder requestBuilder = new Request.Builder();
        // The Accept header and the mapper below both use getResponseType, so the parser always
        // matches the format requested.
        final Request request = requestBuilder
            .url(httpUrl)
            .method("GET", requestBody)
            .header("accept", getResponseType())
            .build();

        // Create the call.
        final Call call = client.newCall(request);

        // Send request and wait for the response.
        exec.setProgress("Receiving response");
        // Blocks until headers arrive; a network failure surfaces here as an exception and fails
        // the node.
        final Response response = call.execute();

        // Test if response was successful.
        if (!response.isSuccessful()) {
            // The error text holds the status code and, if the body is not empty, the body itself,
            // for example "Encountered HTTP status 401: {...}".
            var msg =  "Encountered HTTP status " +  response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg = msg + ": " + body;
            }
            throw new IOException(msg);
        }

        // Construct response data table.
        final ResponseMapper responseMapper = nodeSettings.getResponseMapper();
        // The mapper reads the successful response and creates the table through exec.
        final BufferedDataTable responseTable = responseMapper.getTable(exec, response, getResponseType());

        // If we have two output ports, we need to add the input model port object as the second output.
        if (getNrInPorts() == 0) return new PortObject[] { responseTable };
        // Passes the config port object through unchanged so later nodes can reuse the same
        // connection settings.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Check if we are properly configured.
        try {
            // Any validation failure is replaced by one generic message, so the specific cause is
            // not shown to the user.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Construct corresponding data table specs.
        final ResponseMapper responseMapper = nodeSettings.getResponseMapper();
        // The spec comes from the same mapper and media type as execute, which keeps
        // configure-time and run-time columns consistent.
        final DataTableSpec responseSpec = responseMapper.getSpec(getResponseType());

        // If we have two output ports, we need to add the input model port spec as the second output.
        if (getNrInPorts() == 0) return new PortObjectSpec[] { responseSpec };
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };        }

    /**
     * The node keeps no state beyond its output table, so there is nothing to load or save here.
     */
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
     * Accepts any settings; loadValidatedSettingsFrom then falls back to defaults for missing
     * keys, and the real check happens in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
     }

    /**
     * Nothing is cached between runs, so a reset has nothing to clear.
     */
    @Override
    protected void reset() {}

    /**
     * One fixed media type, used both as the Accept header and as the mapper's input format.
     */
    private String getResponseType() {
        return "application/json";
    }

}
