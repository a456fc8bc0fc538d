/*
 * Sends one HTTP GET for a recipe taste widget image and turns the response into a table. The
 * framework loads stored settings into nodeSettings through loadValidatedSettingsFrom. configure
 * then validates them and derives the output table spec from the chosen result format. execute
 * builds the URL from the config port's server URL, the encoded id path segment and any enabled
 * query parameters, then sends the request through OkHttp with the config port's interceptors plus
 * debug logging. The selected ResponseMapper turns the response into a table, and the input config
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.recipetastebyidimage;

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

class RecipeTasteByIDImageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RecipeTasteByIDImageNodeModel.class);

    private final RecipeTasteByIDImageNodeSettings nodeSettings = new RecipeTasteByIDImageNodeSettings();

    protected RecipeTasteByIDImageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Uses ConfigPortObjectSpec.DEFAULT when the node has no input port; otherwise the
        // connected config object's spec supplies the server URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/recipes/{id}/tasteWidget.png";
        // Utils encodes the id as a path component before it is substituted; for example, id 42
        // gives /recipes/42/tasteWidget.png.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each optional parameter is added only if its enable flag is set: normalizeEnabled true
        // with normalize false yields normalize=false, while normalizeEnabled false adds nothing.
        // HttpUrl.Builder handles query encoding.
        if (nodeSettings.normalizeEnabled()) {
            urlBuilder.addQueryParameter("normalize", String.valueOf(nodeSettings.normalize()));
        }
        if (nodeSettings.rgbEnabled()) {
            urlBuilder.addQueryParameter("rgb", String.valueOf(nodeSettings.rgb()));
        }
        final HttpUrl url = urlBuilder.build();
        // A GET carries no body, so the method is given a null body.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs requests and responses, bodies included, at debug level with the x-api-key header
        // value redacted. As a network interceptor, it sees the request as sent on the wire, after
        // application interceptors have run.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept type comes from getResponseType, the same value configure uses for the spec,
        // so the predicted spec and the actual output agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A non-2xx status fails the node with the response body appended; for example, a 404 with
        // body "not found" gives "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The number of outputs follows the number of input ports, so the config object is
        // forwarded only when there is one.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so a node without a result
        // format cannot reach execute.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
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
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; the check against the result format happens in configure.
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

    /**
     * The fixed media type is used both for the accept header and by the mapper.
     */
    private String getResponseType() {
        return "image/png";
    }

}
