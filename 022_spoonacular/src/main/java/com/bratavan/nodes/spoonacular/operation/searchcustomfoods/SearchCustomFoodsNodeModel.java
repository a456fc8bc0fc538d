/*
 * Runs the custom-food search as a single HTTP GET and turns the JSON response into a table.
 * configure validates the settings and asks the selected response mapper for the output spec.
 * execute takes the server URL and interceptors from the incoming config spec, builds the query
 * string from the settings, sends the request with OkHttp and hands a successful response to the
 * same mapper. The config port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchcustomfoods;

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

class SearchCustomFoodsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchCustomFoodsNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom. configure and execute read it but do not change
     * it.
     */
    private final SearchCustomFoodsNodeSettings nodeSettings = new SearchCustomFoodsNodeSettings();

    protected SearchCustomFoodsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the URL and interceptors. Otherwise
        // the first input's spec does, and a spec of another type would fail the cast.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/food/customFoods/search";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Example with query off, offset 20 and number 5 enabled: the parameters come out as
        // username, hash, offset=20, number=5, in the order of the calls below. addQueryParameter
        // percent-encodes each value.
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }

        // Username and hash go into every request; configure has already rejected empty values
        // through validateSettings.
        urlBuilder.addQueryParameter("username", String.valueOf(nodeSettings.username()));

        urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));

        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }

        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }

        HttpUrl url = urlBuilder.build();

        // The body stays null because OkHttp's Request.Builder.method rejects a request body for
        // GET.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are registered before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, full requests and responses, including the query string with username and
        // hash (the hash redacted), are written to the debug log. As a network interceptor it sees each request as
        // actually sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The Accept header and the mapper calls use the same getResponseType value, so the
        // requested format and the parsed format match.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives; a network failure surfaces here as IOException.
        Response response = call.execute();
        // On a non-2xx status, any body text is appended to the message, e.g. "Encountered HTTP
        // status 401: {...}", and the node fails with IOException.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if ((bodyString != null) && (!bodyString.isEmpty())) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response into a table, using the same mapper that
        // configure used for the spec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output count follows the input count: the config object is forwarded only when there is
        // an input.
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
        } catch (InvalidSettingsException ex) { // deliver more readable error message in case of missing or invalid config
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * No data is kept between executions, so loading and saving internals has nothing to do.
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
     * No pre-check happens here. Values are loaded as stored and checked only in configure and on
     * save in the dialog.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }

}
