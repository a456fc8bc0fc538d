/*
 * Sends a GET request to the restaurant search path of the server named by the incoming config
 * object and turns the response into a table. Settings arrive through loadValidatedSettingsFrom
 * into one shared settings object. configure validates them and derives the output spec. execute
 * reads the same object to decide which query parameters to add. The response type constant drives
 * the accept header, the parsing and the spec, and the config port object is passed through as the
 * second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchrestaurants;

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
 * This is the model implementation of SearchRestaurants.
 */
class SearchRestaurantsNodeModel extends NodeModel {

    /**
     * Receives the HTTP request and response log lines, written at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchRestaurantsNodeModel.class);

    /**
     * State shared by configure, execute and the settings methods; it always holds whatever
     * loadValidatedSettingsFrom read last.
     */
    private final SearchRestaurantsNodeSettings nodeSettings = new SearchRestaurantsNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected SearchRestaurantsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so there the else branch runs; DEFAULT is
        // used only for a model built with no inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The incoming spec supplies both the server URL and the interceptors added to the
            // HTTP client below.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/restaurants/search";
        // The fixed path is joined to the server URL as plain text before parsing, so the URL is
        // expected without a trailing slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each parameter is added only when its flag is set; addQueryParameter percent-encodes the
        // value, so a query like "thai food" is sent with the space encoded.
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.latEnabled()) {
            urlBuilder.addQueryParameter("lat", String.valueOf(nodeSettings.lat()));
        }
        if (nodeSettings.lngEnabled()) {
            urlBuilder.addQueryParameter("lng", String.valueOf(nodeSettings.lng()));
        }
        if (nodeSettings.distanceEnabled()) {
            urlBuilder.addQueryParameter("distance", String.valueOf(nodeSettings.distance()));
        }
        if (nodeSettings.budgetEnabled()) {
            urlBuilder.addQueryParameter("budget", String.valueOf(nodeSettings.budget()));
        }
        if (nodeSettings.cuisineEnabled()) {
            urlBuilder.addQueryParameter("cuisine", String.valueOf(nodeSettings.cuisine()));
        }
        if (nodeSettings.minRatingEnabled()) {
            // The API names use hyphens here, unlike the camel-case setting names.
            urlBuilder.addQueryParameter("min-rating", String.valueOf(nodeSettings.minRating()));
        }
        if (nodeSettings.isOpenEnabled()) {
            // The boolean becomes the text "true" or "false".
            urlBuilder.addQueryParameter("is-open", String.valueOf(nodeSettings.isOpen()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, so null is passed to method below.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are registered before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full bodies; redactHeader then hides the value of the
        // x-api-key header in those logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // Registered as a network interceptor, so it logs the request as it is actually sent over
        // the connection.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that is later passed to the mapper, so the requested format and
        // the parser agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        final Response response = call.execute();
        // Any non-2xx status ends the run with an IOException; a 401 with a body becomes
        // "Encountered HTTP status 401: " followed by that body, and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen in the dialog reads the response and builds the output table.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The array length must equal the number of output ports, so with one input port the
            // config object is passed on unchanged as the second output.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node, so the detail of the original exception is dropped.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the spec
        // announced here matches the table built at run time.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The second output spec is the input spec passed through.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        // Writes the shared settings object as it is; the dialog has already validated before
        // saving.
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
        // No checks happen before this load; the settings are validated later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * One constant used for the accept header, the table conversion and the output spec, which
     * keeps all three in step.
     */
    private String getResponseType() {
        return "application/json";
    }

}
