/*
 * Runs one GET request against the /food/search endpoint and turns the reply into a table.
 * configure checks the settings and asks the selected response mapper for the output table spec.
 * execute takes the server URL and interceptors from the incoming config spec, builds the query
 * string from the settings, sends the request and hands the response to the same mapper. The input
 * config object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchallfood;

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

class SearchAllFoodNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchAllFoodNodeModel.class);

    private final SearchAllFoodNodeSettings nodeSettings = new SearchAllFoodNodeSettings();

    protected SearchAllFoodNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the URL; otherwise the first input's
        // spec is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/food/search";

        // If serverUrl plus path is not a valid http or https URL, HttpUrl.parse returns null and
        // newBuilder fails with a NullPointerException. Example: query "pasta" with offset 20
        // enabled and number disabled gives serverUrl/food/search?query=pasta&offset=20, and the
        // builder URL-encodes each value.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));

        // When a flag is off, the parameter is left out entirely, whatever value the spinner
        // holds.
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }

        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }

        final HttpUrl url = urlBuilder.build();

        // GET carries no body; OkHttp's Request.Builder.method rejects a non-null body for GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full requests and responses, headers and bodies, at debug level, with the x-api-key
        // header value redacted. Adding it as a network interceptor lets it see the request as
        // finally sent.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        var requestBuilder = new Request.Builder();

        requestBuilder = requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder = requestBuilder.method("GET", requestBody);

        // The Accept header and the mapper both use getResponseType, so the requested format and
        // the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; network failures surface as IOException and fail the node.
        final Response response = call.execute();

        // For a non-2xx status the body is read, which consumes it, and appended to the message.
        // For example, a 404 with an empty body gives just "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The second output is the unchanged input config object, so downstream nodes can reuse
        // the same configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure, such as an empty query, is replaced by one generic message
        // asking the user to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the mapper and the response type, so it is known before any
        // request is made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * Nothing is kept between runs, so both internals hooks have nothing to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; the rules are enforced in configure instead.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * The only response type, used both for the Accept header and by the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
