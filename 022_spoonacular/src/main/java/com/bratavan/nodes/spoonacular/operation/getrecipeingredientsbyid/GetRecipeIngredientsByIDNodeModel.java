/*
 * At execute time it takes the server URL and client interceptors from the configuration port's
 * spec. It fills the configured recipe id into /recipes/{id}/ingredientWidget.json, sends a GET
 * that accepts JSON, and turns a successful response into a table through the mapper chosen in the
 * settings. configure validates the settings and derives the table spec from the same mapper
 * without any network call, so both depend on settings loaded by loadValidatedSettingsFrom. When
 * an input port exists, its object or spec is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeingredientsbyid;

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

/**
 * Node model of the "GetRecipeIngredientsByID" node. Requests the ingredients of the recipe with the configured id
 * and returns the response as a table.
 */
class GetRecipeIngredientsByIDNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecipeIngredientsByIDNodeModel.class);

    private final GetRecipeIngredientsByIDNodeSettings nodeSettings = new GetRecipeIngredientsByIDNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetRecipeIngredientsByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // get server url from config port
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so the DEFAULT branch applies only to a model
        // built without input ports; the outputs then shrink to the table alone.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/recipes/{id}/ingredientWidget.json";
        // The id is turned into text and encoded before substitution, e.g. id 716429 gives
        // /recipes/716429/ingredientWidget.json.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null for a malformed URL, in which case newBuilder fails with
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // GET carries no body; OkHttp's method rejects a non-null body for GET.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor, it logs the request as sent, including headers that
        // application-level interceptors added.
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs full headers and body at debug; the x-api-key value is masked in those
        // log lines.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        // build request
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Synchronous call that blocks until the response arrives or the request fails with
        // IOException.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For example, a 404 with a JSON error body produces "Encountered HTTP status 404: "
            // followed by that body.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same accept type is passed as in configure, so the table matches the spec predicted
        // there.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

        // validateSettings accepts everything, so values are loaded unchecked; missing keys fall
        // back to the defaults in the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Determines the response type of the request.
     *
     * @return the response type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
