/*
 * Runs the node by sending one POST to the recipes/parseIngredients path of the server named by
 * the incoming configuration, then turning the reply into a table. configure only checks the
 * settings and asks the selected response mapper for the output spec, so downstream nodes see the
 * columns before execution. execute builds the URL, an OkHttp client with the configuration's
 * interceptors plus a debug logger, and the request, then hands a successful response to the same
 * mapper. loadValidatedSettingsFrom fills the settings object, both methods read it, and the input
 * configuration passes through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.parseingredients;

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

class ParseIngredientsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ParseIngredientsNodeModel.class);

    /**
     * Holds the configuration loaded by the framework; execute and configure only read it.
     */
    private final ParseIngredientsNodeSettings nodeSettings;

    protected ParseIngredientsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ParseIngredientsNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration supplies the server. With the port the
        // factory creates, the spec of the incoming config object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/recipes/parseIngredients";

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The language parameter is only added when enabled; for example, language en gives a URL
        // ending in /recipes/parseIngredients?language=en.
        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }

        final HttpUrl url = urlBuilder.build();

        // The request carries a zero-length body with no media type; any Content-Type header is
        // set separately on the request below.
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);

        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        // The configuration adds its interceptors to the builder here, before build(), because a
        // built client cannot take more.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level logs full request and response headers and bodies at debug level. The
        // x-api-key header value is redacted so the key stays out of the log. As a network
        // interceptor, it sees the request as actually sent, including headers added by
        // interceptors registered earlier.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Always asks for JSON, the same media type the mapper is later told to parse.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.contentTypeEnabled()) {
            requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; connection failures surface here as
        // IOException.
        final Response response = call.execute();
        // Any status outside 200–299 fails the node with the code and any response text, for
        // example "Encountered HTTP status 401: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat turns the response into a table matching the spec that
        // configure returned.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output count follows the input count: either the table alone, or the table followed
        // by the untouched input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation error is replaced by a generic message prompting the user to open the
            // dialog.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and media type that execute uses, so the promised
        // columns match the executed table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is cached between runs, so there are no internals to load or save.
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
     * Accepts any settings; missing keys are covered by the defaults in loadSettingsFrom instead.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No execution state is kept, so there is nothing to clear.
     */
    @Override
    protected void reset() {}

    /**
     * Single source of the media type, used for the accept header, the mapper's spec and its
     * table, which keeps the three consistent.
     */
    private String getResponseType() {
        return "application/json";
    }
}
