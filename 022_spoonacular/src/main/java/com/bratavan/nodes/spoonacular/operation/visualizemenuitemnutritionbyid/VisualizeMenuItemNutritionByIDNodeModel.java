/*
 * Calls one REST endpoint on execution. It takes the server URL and client interceptors from the
 * incoming configuration spec and builds a GET request for the menu item's nutrition widget. It
 * then hands a successful response to the chosen ResponseMapper to produce a table. configure
 * validates the settings and asks the same mapper for the table spec, and both phases use the
 * media type from getResponseType.
 */
package com.bratavan.nodes.spoonacular.operation.visualizemenuitemnutritionbyid;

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
 * This is the model implementation of VisualizeMenuItemNutritionByID.
 *
 */
class VisualizeMenuItemNutritionByIDNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeMenuItemNutritionByIDNodeModel.class);

    private final VisualizeMenuItemNutritionByIDNodeSettings nodeSettings;

    /**
     * The constructor.
     *
     * @param inPorts the specification of the node's input ports
     * @param outPorts the specification of the node's output ports
     */
    protected VisualizeMenuItemNutritionByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new VisualizeMenuItemNutritionByIDNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default config spec is used; the factory always creates one port,
        // so the incoming config object's spec is read here.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
        ? ConfigPortObjectSpec.DEFAULT
        : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/food/menuItems/{id}/nutritionWidget";
        // The {id} placeholder is replaced by the path-encoded id, so id 42 yields
        // /food/menuItems/42/nutritionWidget.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The parameter is added only when its toggle is enabled: enabled with defaultCss true
        // gives ?defaultCss=true, and disabled sends no parameter.
        if (nodeSettings.defaultCssEnabled()) {
            urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
        }
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on a GET request, so the body stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // Logs full request and response bodies at debug level. As a network interceptor it sees
        // the request as actually sent, and the value of the x-api-key header is masked in the
        // log.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // header replaces any header with the same name regardless of case, so when Accept is
        // enabled the chosen value overrides the default text/html.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.acceptEnabled()) {
            requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
        }

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();
        // For a non-2xx status the error body is appended to the message, as in "Encountered HTTP
        // status 404: …", and the IOException fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response using the same fixed media type that configure used for
        // the spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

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
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message telling the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec is known before execution because it depends only on the chosen mapper
        // and the fixed response type.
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks happen in validateSettings; loadSettingsFrom falls back to defaults for
        // missing keys instead of throwing.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * Fixed media type shared by the accept header, configure and the response mapper.
     */
    private String getResponseType() {
        return "text/html";
    }
}
