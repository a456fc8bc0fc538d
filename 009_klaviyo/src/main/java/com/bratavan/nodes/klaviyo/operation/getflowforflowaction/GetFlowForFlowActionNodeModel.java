/*
 * Sends one GET request for the flow belonging to a flow action and turns the response into a
 * KNIME table. configure validates the settings and takes the output spec from the selected
 * response mapper. execute builds the URL from the connection config, the id and the optional
 * field filter, sends it through an OkHttp client carrying the config's interceptors, and maps a
 * successful response with the same mapper. With an input port, the config is passed through as a
 * second output, in the same port order in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.getflowforflowaction;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model of the "GetFlowForFlowAction" node.
 *
 * Sends an HTTP request to the API and transforms the response into a KNIME table.
 */
class GetFlowForFlowActionNodeModel extends WebUINodeModel<GetFlowForFlowActionNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowForFlowActionNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetFlowForFlowActionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowForFlowActionNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected GetFlowForFlowActionNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetFlowForFlowActionNodeSettings.class);
    }    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
         final GetFlowForFlowActionNodeSettings modelSettings) throws Exception {

        // Without an input port the default config supplies the base URL and interceptors;
        // otherwise the spec of the object at input index 0 must be a ConfigPortObjectSpec.
        ConfigPortObjectSpec configPortObjectSpec = null;
        if (getNrInPorts() == 0) {
           configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
           configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        
        String baseUrl = configPortObjectSpec.getUrl();
        
        // The id goes through Utils.encodeUrlPathComponent before replacing {id}, and the path is
        // concatenated directly onto the base URL before parsing.
        String urlTemplate = "/api/flow-actions/{id}/flow";		urlTemplate = urlTemplate.replace("{id}", Utils.
                encodeUrlPathComponent(
                String.valueOf(modelSettings.id)));        HttpUrl httpUrl = HttpUrl.parse(baseUrl + urlTemplate);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // Each entry adds its own fields[flow] parameter, so choosing name and status sends the
        // parameter twice; with the toggle off no filter is sent, even if entries remain.
        if (modelSettings.fieldsFlowEnabled) {
        Arrays.stream(modelSettings.fieldsFlow).forEach(p -> urlBuilder.
                addQueryParameter("fields[flow]", p.text));
        					}
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on GET, so this stays null for the method call below.
        RequestBody body = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers and full bodies at debug level; as a network interceptor it runs after any
        // application interceptors and sees headers they add.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", body);
        // The same media type is requested here and handed to the mapper below.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.
                revision));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A successful status goes to the selected mapper, and the config is forwarded unchanged
        // as the second output, matching configure.
        if (response.isSuccessful()) {
            BufferedDataTable responseTable = modelSettings.getResponseMapper().
                    getTable(exec, response, modelSettings.
                        getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] {responseTable};
            }
            return new PortObject[] {responseTable, inObjects[0]};
        }
        // Any other status fails the node; a 404 with body {} gives "Encountered HTTP status 404:
        // {}", and an empty body leaves only the status.
        String message = "Encountered HTTP status " + response.code();
        String responseBody = response.body().string();
        if (responseBody != null && !responseBody.isEmpty()) {
            message += ": " + responseBody;
        }
        throw new IOException(message);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                    final GetFlowForFlowActionNodeSettings modelSettings) throws InvalidSettingsException {
        // Missing values fail here, before any request; the spec uses the same mapper lookup as
        // execute.
        modelSettings.validateSettings();
        DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(
                modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ tableSpec };
        }
        return new PortObjectSpec[] {tableSpec, inSpecs[0]};
    }

}
