/*
 * Runs one GET request against the ingredient-information endpoint and turns the JSON response
 * into a table. The server URL and the client interceptors come from the incoming config port
 * spec, or from a default spec when there is no input port. The request URL takes the id in the
 * path and adds amount and unit as query parameters only when their flags are set. configure and
 * execute both resolve the response mapper from the stored result format and pass it the same
 * response type, so the spec announced at configure time matches the table built at execution. Any
 * non-success HTTP status fails execution.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientinformation;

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

class GetIngredientInformationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(GetIngredientInformationNodeModel.class);

    private final GetIngredientInformationNodeSettings nodeSettings =
        new GetIngredientInformationNodeSettings();

    protected GetIngredientInformationNodeModel(final PortType[] inPorts,
        final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // This branch falls back to ConfigPortObjectSpec.DEFAULT when the node has no input port.
        // Otherwise it casts the first input's spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path =
            "/food/ingredients/{id}/information";
        // For example, id 9266 becomes "/food/ingredients/9266/information" after Utils encodes it
        // as a path component.
        path = path.replace("{id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // If serverUrl plus path is not a valid http or https URL, HttpUrl.parse returns null and
        // newBuilder throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.amountEnabled()) {
            // addQueryParameter encodes the value, so amount "150" with unit "grams" yields
            // "?amount=150&unit=grams". An enabled but null amount passes through
            // String.valueOf(Object) and is sent as the text "null".
            urlBuilder.addQueryParameter("amount", String.valueOf(nodeSettings.amount()));
        }
        if (nodeSettings.unitEnabled()) {
            urlBuilder.addQueryParameter("unit", String.valueOf(nodeSettings.unit()));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a body on GET, so the body stays null for the method call below.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec adds its interceptors first. The logging interceptor is then added as a network
        // interceptor, so it sees the request as it goes on the wire, headers included.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Full bodies go to the debug log, with the x-api-key header value masked.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, which keeps the requested
        // format and the parsed format in step.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // The call runs synchronously on the execution thread, and network failures surface here
        // as IOException.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For example, a 401 with body "Unauthorized" becomes "Encountered HTTP status 401:
            // Unauthorized". An empty body leaves just the status.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The returned array must match the output port count: one entry without an input port,
        // two with one.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {

        // Any validation failure is replaced by a generic prompt to configure the node, and the
        // original message is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the settings, so downstream nodes can be configured
        // before this node executes.
        final DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so loadValidatedSettingsFrom accepts any settings, and missing keys
     * fall back to defaults.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing
    }

    /**
     * The endpoint is always requested and parsed as JSON.
     */
    private String getResponseType() {
        return "application/json";
    }

}
