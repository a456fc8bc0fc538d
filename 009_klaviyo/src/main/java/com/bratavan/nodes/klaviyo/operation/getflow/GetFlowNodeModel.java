/*
 * Fetches one flow record with an HTTP GET to /api/flows/{id} and returns it as a KNIME table. The
 * base URL and client interceptors come from the spec of an optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. With an input port, that port's object
 * or spec is passed through as a second output after the table. configure and execute build their
 * outputs in the same order so that the declared specs match the produced objects, and the
 * settings' response mapper builds both the spec and the table for the chosen response type.
 */
package com.bratavan.nodes.klaviyo.operation.getflow;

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

class GetFlowNodeModel extends WebUINodeModel<GetFlowNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowNodeModel.class);

    protected GetFlowNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetFlowNodeSettings.class);
    }

    protected GetFlowNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetFlowNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Assumes the first input's spec is a ConfigPortObjectSpec; any other spec type fails
            // this cast.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
         String url = configPortObjectSpec.getUrl();

        // Create a request
        String path = "/api/flows/{id}";
        // Substitute path parameters
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // If url plus path is not a valid http or https URL, parse returns null and the next line
        // throws.
        HttpUrl parsedUrl = HttpUrl.parse(url + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        // query params
        if(modelSettings.additionalFieldsFlowEnabled) {
            // Each selected value adds its own repeated parameter, for example two values give
            // fields[flow]=a&fields[flow]=b; the builder percent-encodes them.
            Arrays.stream(modelSettings.additionalFieldsFlow).forEach(value -> urlBuilder.addQueryParameter("additional-fields[flow]",value.text));
        }
        if(modelSettings.fieldsFlowActionEnabled) {
            Arrays.stream(modelSettings.fieldsFlowAction).forEach(value -> urlBuilder.addQueryParameter("fields[flow-action]",value.text));
        }
        if(modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(value -> urlBuilder.addQueryParameter("fields[flow]",value.text));
        }
        if(modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(value -> urlBuilder.addQueryParameter("fields[tag]",value.text));
        }
        if(modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include",value.text));
        }

        HttpUrl requestHttpUrl = urlBuilder.build();
        // OkHttp rejects a non-null body for GET, so the body must stay null.
        RequestBody body = null;
        

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the spec are added as application interceptors, so the network-level
        // logger added below sees the headers they set.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization value is masked in the debug log, while request and response bodies
        // are still logged in full.
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestHttpUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET",body);
        // The response type is sent as the accept header and is also passed to the mapper below,
        // so both expect the same format.
        requestBuilder.header("accept", modelSettings.getResponseType() );
        requestBuilder.header("revision", String.valueOf(modelSettings.revision) );
        
        Request request = requestBuilder.build();

        Call call = client.newCall(request); 
        exec.setProgress("Receiving response");
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the error body consumes it; a status 404 with a JSON body gives "Encountered
            // HTTP status 404: {...}".
            String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }

        // Only successful responses reach this point, and the mapper reads their body into the
        // table.
        BufferedDataTable outTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { outTable };
        } else {
            return new PortObject[] { outTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetFlowNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes bad settings fail when the node is configured, before any request
        // is sent.
        modelSettings.validateSettings();
        DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { outSpec };
        } else {
            return new PortObjectSpec[] { outSpec, inSpecs[0] };
        }
    }
}
