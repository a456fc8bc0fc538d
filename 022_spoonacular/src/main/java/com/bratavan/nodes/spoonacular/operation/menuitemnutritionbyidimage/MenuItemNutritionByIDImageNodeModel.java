/*
 * Fetches a menu item's nutrition widget image over HTTP and returns the response as a table. In
 * execute, the server URL and client interceptors come from the configuration port spec, and the
 * encoded id is substituted into the request path. A GET is sent with accept set to image/png, and
 * the full exchange is logged at debug level with the x-api-key header hidden. A non-success
 * status becomes an IOException; otherwise the configured response mapper builds the table.
 * configure asks the same mapper for the table spec using the same response type, so the declared
 * spec and the produced table agree. Settings persist only through nodeSettings; internals and
 * reset do nothing.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionbyidimage;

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
 * This is the model implementation of MenuItemNutritionByIDImage.
 * Nutrition Widget for Menu Items
 *
 */
class MenuItemNutritionByIDImageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(MenuItemNutritionByIDImageNodeModel.class);


    /**
     * This object is filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final MenuItemNutritionByIDImageNodeSettings nodeSettings =
            new MenuItemNutritionByIDImageNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected MenuItemNutritionByIDImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input port, the else branch runs and the spec is taken from
        // the incoming configuration object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/menuItems/{id}/nutritionWidget.png";
        // The {id} placeholder is replaced with the encoded id. A null id reaches the encoder as
        // the text "null", because String.valueOf returns that for null.
        path = path.replace("{id}",  Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        // The server URL and path are joined as plain strings. HttpUrl.parse returns null for text
        // it cannot parse, so a malformed server URL fails here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // The body stays null because OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and complete bodies, including the PNG bytes, through
        // LOGGER.debug.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // Added as a network interceptor, the logger sees the request as actually sent, after
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same value from getResponseType is passed to the mapper later, so the requested and
        // the parsed content type match.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks until the response arrives; connection failures surface as IOException
        // and fail the node.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read as text so the server's explanation, if any, appears after
            // the status code in the exception message.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response is passed to the mapper with its body still unread; the mapper is
        // responsible for consuming it.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The number of outputs follows the number of inputs; with one input, the configuration
        // object is forwarded unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message prompting the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec is derived from the mapper and the fixed response type alone, with no request
        // made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // intentional no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // intentional no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Persistence goes through the shared settings class, so the model and the dialog use the
        // same keys.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // intentional no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks are done here, because validateSettings is a no-op; values are taken as
        // stored.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // intentional no-op
    }

    /**
     * The value is fixed and used both as the accept header and as the type the mapper reads.
     */
    private String getResponseType() {
        return "image/png";
    }
}
