/*
 * Sends a single HTTP GET to the product-by-UPC endpoint and turns the response into a table.
 * execute reads the server URL and interceptors from the incoming config port spec and puts the
 * UPC into the path. It sends the request with a JSON accept header and debug logging, then passes
 * a successful response to the selected ResponseMapper. configure validates the settings and
 * predicts the output spec from the same mapper and response type, so the spec and the executed
 * table come from one source. The config port object is passed through unchanged as the second
 * output so that further nodes can reuse it.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproductsbyupc;

import com.bratavan.nodes.spoonacular.Utils;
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

class SearchGroceryProductsByUPCNodeModel extends NodeModel {

    @SuppressWarnings("hiding")
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchGroceryProductsByUPCNodeModel.class);

    /**
     * Filled from stored settings by loadValidatedSettingsFrom; both configure and execute read
     * from it.
     */
    private final SearchGroceryProductsByUPCNodeSettings nodeSettings = new SearchGroceryProductsByUPCNodeSettings();

    protected SearchGroceryProductsByUPCNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @SuppressWarnings("unused")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input ports this falls back to ConfigPortObjectSpec.DEFAULT; otherwise it uses
        // the spec of the first input object.
        ConfigPortObjectSpec configPortObjectSpec; if (this.getNrInPorts() == 0) { configPortObjectSpec = ConfigPortObjectSpec.DEFAULT; } else { configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec()); }
        String serverUrl = configPortObjectSpec.getUrl();
        // String.valueOf turns an unset (null) UPC into the text "null" instead of throwing; for
        // example, UPC 041631000564 gives the path /food/products/upc/041631000564.
        String path = "/food/products/upc/{upc}".replace("{upc}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.upc())));
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();
        // GET carries no body, and OkHttp accepts null as the body for GET.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This network interceptor logs full request and response bodies at debug level, and the
        // x-api-key header value is redacted in that output.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // A non-2xx status fails the node with an IOException that includes the body; for example,
        // a 404 with body {"status":"failure"} gives "Encountered HTTP status 404:
        // {"status":"failure"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response body and builds the output table using the same response
        // type that configure passed to getSpec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (this.getNrInPorts() == 0) { return new PortObject[] { responseTable }; } else { return new PortObject[] { responseTable, inObjects[0] }; }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by a generic message, so configure does not report the
        // specific reason.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec is derived without any network call, from the mapper and the fixed
        // response type.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) { return new PortObjectSpec[] { responseSpec }; } else { return new PortObjectSpec[] { responseSpec, inSpecs[0] }; }
    }

    /**
     * No state is kept between executions, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * The one media type used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
