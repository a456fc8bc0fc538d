/*
 * Runs one GET request against the "/food/ingredients/search" path of a configured server and
 * turns the JSON reply into a data table. The server URL and extra interceptors come from a
 * ConfigPortObjectSpec: from input port 0 when the node has one, otherwise from
 * ConfigPortObjectSpec.DEFAULT. IngredientSearchNodeSettings supplies the query parameters, and a
 * parameter is added only when its enabled flag is set. It also supplies the response mapper,
 * which configure uses for the output spec and execute uses for the table. When an input port
 * exists, its object or spec is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsearch;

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
 * The port layout is fixed by the caller of the constructor. With zero input ports there is one
 * output, the response table. Otherwise input 0 must carry a ConfigPortObjectSpec and a second
 * output echoes it.
 */
class IngredientSearchNodeModel extends NodeModel {

    /** Node Logger. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(IngredientSearchNodeModel.class);

    /** Node dialog settings. */
    private final IngredientSearchNodeSettings nodeSettings = new IngredientSearchNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected IngredientSearchNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // The cast requires the spec of input 0 to be a ConfigPortObjectSpec. With no input ports,
        // the default config provides both the URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/food/ingredients/search";
        // OkHttp's HttpUrl.parse returns null for text that is not a well-formed http or https
        // URL, so a bad server URL fails here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // create request

        String method = "GET";
        // A GET request carries no body, and OkHttp's Request.Builder.method requires null for it.
        RequestBody requestBody = null;

        // add query parameters

        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.addChildrenEnabled()) {
            urlBuilder.addQueryParameter("addChildren", String.valueOf(nodeSettings.addChildren()));
        }
        if (nodeSettings.minProteinPercentEnabled()) {
            urlBuilder.addQueryParameter("minProteinPercent", String.valueOf(nodeSettings.minProteinPercent()));
        }
        if (nodeSettings.maxProteinPercentEnabled()) {
            urlBuilder.addQueryParameter("maxProteinPercent", String.valueOf(nodeSettings.maxProteinPercent()));
        }
        if (nodeSettings.minFatPercentEnabled()) {
            urlBuilder.addQueryParameter("minFatPercent", String.valueOf(nodeSettings.minFatPercent()));
        }
        if (nodeSettings.maxFatPercentEnabled()) {
            urlBuilder.addQueryParameter("maxFatPercent", String.valueOf(nodeSettings.maxFatPercent()));
        }
        if (nodeSettings.minCarbsPercentEnabled()) {
            urlBuilder.addQueryParameter("minCarbsPercent", String.valueOf(nodeSettings.minCarbsPercent()));
        }
        if (nodeSettings.maxCarbsPercentEnabled()) {
            urlBuilder.addQueryParameter("maxCarbsPercent", String.valueOf(nodeSettings.maxCarbsPercent()));
        }
        if (nodeSettings.metaInformationEnabled()) {
            urlBuilder.addQueryParameter("metaInformation", String.valueOf(nodeSettings.metaInformation()));
        }
        if (nodeSettings.intolerancesEnabled()) {
            urlBuilder.addQueryParameter("intolerances", String.valueOf(nodeSettings.intolerances()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.sortDirectionEnabled()) {
            urlBuilder.addQueryParameter("sortDirection", String.valueOf(nodeSettings.sortDirection()));
        }
        if (nodeSettings.offsetEnabled()) {
            // The offset and number values are written as decimal text. For example, offset 20 and
            // number 10 add "offset=20&number=10" to the query string.
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }
        HttpUrl url = urlBuilder.build();

        // create client

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config's interceptors are registered on the builder before the logging interceptor
        // is added below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Log lines go to the node logger at debug level. The BODY level includes full request and
        // response bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The API key header is masked in the logged headers, so the key never reaches the debug
        // log.
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor it sees the headers as they are actually sent, including those
        // added by earlier interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // create request

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // add headers

        requestBuilder.method(method, requestBody);
        // The accept header uses the same media type that configure and the mapper use, so the
        // requested format matches what the mapper parses.
        requestBuilder.header("accept", getResponseType());

        // send request

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // Both progress messages are set before the blocking call, so the first is replaced at
        // once.
        exec.setProgress("Sending request");
        exec.setProgress("Receiving response");
        // This call blocks until the response headers arrive. Connection failures are thrown as
        // IOException and fail the node.
        Response response = call.execute();
        // For a non-2xx status the body is read as text and added to the message. For example,
        // status 401 with a JSON error body gives "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }
        // The mapper is looked up by the saved result format. It throws NoSuchElementException if
        // no entry in MAPPERS has that identifier.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The outputs must match the spec layout returned by configure for the same port count.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /** {@inheritDoc} */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any failure during validation is replaced with one generic message, and the original
        // detail is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ise) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the mapper and the response type, not on the input
        // specs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // All values and enabled flags are written by the settings object.
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loading fills in defaults for missing keys, so settings saved without some keys still
        // load.
        nodeSettings.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {
    }

    /**
     * This single media type drives the accept header, the output spec and the table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
