/*
 * Runs the node by sending one GET request for a recipe's nutrition label and turning the reply
 * into a table. execute reads the server URL from the incoming config spec, puts the recipe id
 * into the path, appends only the query parameters whose enable flag is set, and sends the request
 * with the config's interceptors plus a debug logger. A non-success reply becomes an IOException;
 * a successful one goes to the selected ResponseMapper, which builds the output table, and the
 * input config object is passed on as the second output. configure checks the settings and gets
 * the table spec from the same mapper.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelwidget;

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

class RecipeNutritionLabelWidgetNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RecipeNutritionLabelWidgetNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final RecipeNutritionLabelWidgetNodeSettings nodeSettings = new RecipeNutritionLabelWidgetNodeSettings();

    protected RecipeNutritionLabelWidgetNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input port the else branch runs; the DEFAULT spec applies only
        // to a model built with no inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/recipes/{id}/nutritionLabel";

        // The id goes through Utils.encodeUrlPathComponent before replacing the placeholder, e.g.
        // id 716429 gives /recipes/716429/nutritionLabel.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        // Server URL and path are joined as plain strings; HttpUrl.parse returns null for text it
        // cannot parse, so an unusable URL fails at newBuilder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each boolean is sent only when its enable flag is set, e.g. defaultCssEnabled true with
        // defaultCss false appends defaultCss=false, and with every enable flag false the URL has
        // no query at all.
        if (nodeSettings.defaultCssEnabled()) {
            urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
        }
        if (nodeSettings.showOptionalNutrientsEnabled()) {
            urlBuilder.addQueryParameter("showOptionalNutrients", String.valueOf(nodeSettings.showOptionalNutrients()));
        }
        if (nodeSettings.showZeroValuesEnabled()) {
            urlBuilder.addQueryParameter("showZeroValues", String.valueOf(nodeSettings.showZeroValues()));
        }
        if (nodeSettings.showIngredientsEnabled()) {
            urlBuilder.addQueryParameter("showIngredients", String.valueOf(nodeSettings.showIngredients()));
        }

        HttpUrl url = urlBuilder.build();

        // OkHttp does not allow a body on GET, so it stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added as application interceptors; the logger is
        // added as a network interceptor, so it sees the request as it goes out.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and bodies at debug level; the x-api-key header value is hidden
        // in that log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // Always asks for text/html, the same type later given to the mapper.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // For a failed status the body text is appended, e.g. "Encountered HTTP status 404: ...";
        // an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response using the text/html type and writes the table through
        // exec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Outputs match configure: the table, then the input config object as received.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one general message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper and the fixed response type alone, so configure needs no
        // network access.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing beyond the settings is kept, so there are no internals to load or save.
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
     * Left empty; the result format is checked in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * execute keeps no state in fields, so reset has nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed media type used for the accept header, the mapper's table and its spec.
     */
    private String getResponseType() {
        return "text/html";
    }

}
