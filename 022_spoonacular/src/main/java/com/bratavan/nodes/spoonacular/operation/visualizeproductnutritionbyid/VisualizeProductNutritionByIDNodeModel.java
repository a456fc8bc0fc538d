/*
 * Sends one HTTP GET to the product nutrition-widget endpoint and turns the reply into a table.
 * execute takes the server base URL and the client interceptors from the incoming configuration
 * port, puts the product id into the path, and adds the optional query and header values from
 * nodeSettings. It then sends the call synchronously. A failed status becomes an IOException
 * carrying the code and the body; otherwise the chosen ResponseMapper builds the output table.
 * configure uses the same mapper and response type to state the table spec before any request is
 * made.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeproductnutritionbyid;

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
 * This is the model implementation of VisualizeProductNutritionByID. Instantly visualize the nutrition of a given
 * product.
 *
 */
class VisualizeProductNutritionByIDNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeProductNutritionByIDNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; execute and configure read their values only from here.
     */
    private final VisualizeProductNutritionByIDNodeSettings nodeSettings =
            new VisualizeProductNutritionByIDNodeSettings();

    protected VisualizeProductNutritionByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/products/{id}/nutritionWidget";
        // The id is path-encoded before it replaces the placeholder; for example, id 22347 fills
        // {id} with the encoded text of "22347".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // defaultCss is sent only when enabled; a true value then adds defaultCss=true to the
        // query string.
        if (nodeSettings.defaultCssEnabled()) {
            urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so this stays null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, full headers and bodies are logged at debug, so the x-api-key header
        // value is masked in those lines.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // OkHttp header names ignore case, so the optional Accept value below replaces this
        // text/html default rather than adding a second header.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.acceptEnabled()) {
            requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
        }
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 fails the node, and the body text is added to the message
        // only when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is given text/html even when a different Accept value was sent.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // The input configuration object is forwarded unchanged on the second output port.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is reported with one generic message; the only check is for a
            // blank result format.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to validate
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * A single fixed response type is shared by configure and execute, so the spec they use
     * agrees.
     */
    private String getResponseType() {
        return "text/html";
    }

}
