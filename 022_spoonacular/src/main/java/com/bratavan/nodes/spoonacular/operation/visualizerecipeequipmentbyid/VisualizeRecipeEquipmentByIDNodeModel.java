/*
 * Sends one HTTP GET to the recipe equipment-widget endpoint and turns the HTML reply into a data
 * table. execute reads the server URL and client interceptors from the incoming config port spec,
 * fills the id into the path, optionally appends defaultCss, sends the request with OkHttp and
 * hands the response to the mapper chosen in the settings. configure only validates the settings
 * and asks the same mapper for the output spec, so both methods rely on the media type from
 * getResponseType. When an input port exists, its config object is passed through unchanged as the
 * second output.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeequipmentbyid;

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

class VisualizeRecipeEquipmentByIDNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeEquipmentByIDNodeModel.class);

    private final VisualizeRecipeEquipmentByIDNodeSettings nodeSettings = new VisualizeRecipeEquipmentByIDNodeSettings();

    protected VisualizeRecipeEquipmentByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default spec supplies the URL and interceptors;
        // otherwise the first input's spec is cast, which requires that port to carry a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // spoonacularCookingServerUrl
        final String serverUrl = configPortObjectSpec.getUrl();
        // endpoint
        String path = "/recipes/{id}/equipmentWidget";
        // id
        path = path.replace("{id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // The encoded id replaces the placeholder, so id 42 gives serverUrl +
        // "/recipes/42/equipmentWidget". HttpUrl.parse returns null for a string it cannot parse,
        // and newBuilder then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // defaultCss
        if (nodeSettings.defaultCssEnabled()) {
            // Added only when enabled; for example, enabled with the value box cleared appends
            // ?defaultCss=false.
            urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
        }
        final HttpUrl url = urlBuilder.build();
        
        // A GET carries no body, so the request body stays null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first. The logging interceptor is then registered
        // as a network interceptor that writes full request and response bodies to the debug log,
        // with the x-api-key header value hidden.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
            
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        requestBuilder.method("GET", requestBody);
        
        // Requests the same media type that configure and the mapper use.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        
        final Response response = call.execute();
        // Any non-2xx status stops the node with an IOException. Its message carries the status
        // code and, when the body is non-empty, the body text, for example "Encountered HTTP
        // status 404: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper is looked up by the stored identifier and reads the response into a table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input config object is forwarded so later nodes can reuse the same server URL
            // and interceptors.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message. Because it is thrown from
        // configure, the node stays unconfigured until the dialog saves a result format.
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

    /**
     * The node keeps no internal data between runs, so there is nothing to load or save here.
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
     * Accepts any incoming settings; absent keys are filled with defaults when loadSettingsFrom
     * reads them.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached across executions, so reset has no work to do.
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed media type for this endpoint, used both for the accept header and to choose the
     * mapper's table layout.
     */
    private String getResponseType() {
        return "text/html";
    }
}
