/*
 * Runs one HTTP GET against the recipe ingredient-widget endpoint and turns the HTML response into
 * a KNIME table. configure validates the stored settings and derives the output spec from the
 * chosen response mapper. execute builds the URL from the config's server URL, the id path and the
 * enabled query parameters, then sends it through an OkHttp client carrying the config's
 * interceptors, and hands a successful response to the same mapper. Settings enter through
 * loadValidatedSettingsFrom and leave through saveSettingsTo, both delegating to one settings
 * object. The config input is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeingredientsbyid;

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

/** Visualize Recipe Ingredients by ID. */
class VisualizeRecipeIngredientsByIDNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeIngredientsByIDNodeModel.class);

    /**
     * The model's only state. configure and execute both read it, so settings must be loaded
     * before either runs.
     */
    private final VisualizeRecipeIngredientsByIDNodeSettings nodeSettings = new VisualizeRecipeIngredientsByIDNodeSettings();

    /**
     * Creates the node model.
     *
     * @param inPortTypes input port types
     * @param outPortTypes output port types
     */
    protected VisualizeRecipeIngredientsByIDNodeModel(final PortType[] inPortTypes,
        final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL and interceptors; otherwise
        // they come from the upstream config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/recipes/{id}/ingredientWidget";
        // The id is path-encoded before substitution. For example, id 42 gives
        // /recipes/42/ingredientWidget, which is then appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is added only when its enabled flag is set. For example, with
        // measure enabled as "metric" and CSS disabled, the URL ends in ?measure=metric.
        if (nodeSettings.defaultCssEnabled()) {
            urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
        }
        if (nodeSettings.measureEnabled()) {
            urlBuilder.addQueryParameter("measure", String.valueOf(nodeSettings.measure()));
        }
        HttpUrl url = urlBuilder.build();
        // A GET carries no body, so null is passed to method() below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level sends full headers and bodies to the debug log, with the x-api-key header
        // value masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept value is the same type later given to the mapper, so the request and the
        // parsing agree on HTML.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status fails the node with an IOException carrying the status code and, when
        // present, the response body text. For example: "Encountered HTTP status 404: ..."
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response into a table. getResponseMapper
        // throws if the stored identifier matches none of MAPPERS.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec,response, getResponseType());

        // The number of outputs follows the number of inputs: the config object is passed on only
        // when there is one.
        if (getNrInPorts()==0) {
            return new PortObject[] { responseTable };
        } else {
          return new PortObject[] { responseTable, inObjects[0] };
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try{
            // Any validation failure is replaced with a generic prompt, so the specific message
            // from the settings is not shown to the user.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses, so the table
        // execute returns fits this spec.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts()==0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {responseSpec,inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Values are taken as stored; the only check on them happens later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed HTML media type, used both as the Accept header and as the type the mapper is told to
     * parse.
     */
    private String getResponseType() {
        return "text/html";
    }
}
