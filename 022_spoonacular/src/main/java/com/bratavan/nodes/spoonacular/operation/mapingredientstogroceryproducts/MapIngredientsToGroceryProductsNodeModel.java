/*
 * Sends the configured JSON body as a POST to the ingredient-mapping endpoint and turns the reply
 * into a data table. The server URL and client interceptors come from the incoming configuration
 * port spec. The body and output format come from the settings object, which the framework fills
 * through the settings hooks. configure predicts the output spec with the same response mapper
 * that execute later uses to build the table. The input configuration is forwarded unchanged as
 * the second output.
 */
package com.bratavan.nodes.spoonacular.operation.mapingredientstogroceryproducts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of MapIngredientsToGroceryProducts.
 */
class MapIngredientsToGroceryProductsNodeModel extends NodeModel {

    /**
     * Receives the full HTTP traffic at debug level from the logging interceptor set up in
     * execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(MapIngredientsToGroceryProductsNodeModel.class);

    private final MapIngredientsToGroceryProductsNodeSettings nodeSettings =
            new MapIngredientsToGroceryProductsNodeSettings();

    protected MapIngredientsToGroceryProductsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL and interceptors; otherwise
        // the spec comes from the port object at index 0.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/ingredients/map";
        // The path is appended to the server URL as plain text before parsing. HttpUrl.parse
        // returns null for text that is not an http or https URL, and newBuilder then throws
        // NullPointerException.
        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        // The body text from settings is sent as is, with a JSON media type; it is not checked
        // against any schema here.
        requestBody =
                RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec go on first. The logging interceptor is then
        // added as a network interceptor at BODY level, which logs full request and response
        // bodies. The value of the x-api-key header is hidden from the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // add request method
        requestBuilder.method("POST", requestBody);
        // The accept header uses the same type that is later handed to the mapper, so the
        // requested and parsed formats agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; control returns to the node only after the exchange
        // finishes or fails with an IOException.
        final Response response = call.execute();
        // Any non-2xx status fails the node. For example, status 401 with body "denied" becomes
        // the IOException message "Encountered HTTP status 401: denied".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response and writes the result table through exec.
        final BufferedDataTable responseTable =
                this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // Output order follows the factory: the table first, then the untouched input
        // configuration for downstream nodes.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Any validation error is replaced by one generic message that asks the user to open
            // the dialog.
            this.nodeSettings.validateSettings();
        } catch(final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Built from the same mapper and response type that execute uses, so the predicted spec
        // matches the table that execute produces.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());;

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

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
        // Persistence is delegated entirely to the settings object, which owns the key names and
        // defaults.
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to the settings defaults instead of failing.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The single content type shared by the accept header, the spec prediction and the table
     * mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
