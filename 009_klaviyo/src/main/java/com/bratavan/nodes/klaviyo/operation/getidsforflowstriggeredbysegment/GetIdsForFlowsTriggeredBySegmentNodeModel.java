/*
 * Fetches the flow triggers related to one segment with a single GET request and turns the reply
 * into a KNIME table. execute builds the URL from the connection spec and the configured id, sends
 * it through an OkHttp client with debug logging, and fails on any non-success status. Otherwise
 * it hands the response to the response mapper chosen in the settings. configure validates the
 * settings and asks the same mapper for the table spec, so the spec announced before running
 * matches the table produced. When the node has an input port, its object is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbysegment;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetIdsForFlowsTriggeredBySegmentNodeModel extends WebUINodeModel<GetIdsForFlowsTriggeredBySegmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIdsForFlowsTriggeredBySegmentNodeModel.class);

    protected GetIdsForFlowsTriggeredBySegmentNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetIdsForFlowsTriggeredBySegmentNodeSettings.class);
    }

    protected GetIdsForFlowsTriggeredBySegmentNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetIdsForFlowsTriggeredBySegmentNodeSettings.class);
    }

    @Override
    @SuppressWarnings({"java:S1604", "java:S3776", "java:S6541"})
    protected PortObject[] execute(PortObject[] data, ExecutionContext exec, GetIdsForFlowsTriggeredBySegmentNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default spec supplies the server URL and interceptors. With
        // one, the spec of port 0 is cast to ConfigPortObjectSpec, so any other spec type there
        // fails with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)data[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String requestBase = "/api/segments/{id}/relationships/flow-triggers";
        // Only the {id} placeholder is replaced. An id that the encoding leaves unchanged, such as
        // ABC, gives /api/segments/ABC/relationships/flow-triggers.
        requestBase = requestBase.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The parts are joined by plain concatenation, so the server URL is expected to have no
        // trailing slash; otherwise the path would start with a double slash.
        String url = serverUrl + requestBase;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        HttpUrl baseUrl = urlBuilder.build();
        // GET requests must not carry a body, and OkHttp's method call rejects a non-null body for
        // GET, so this stays null.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs every header, so the Authorization header is masked to keep credentials
        // out of the debug log.
        logging.redactHeader("Authorization");
        // Registered as a network interceptor, so it logs the request as it is actually
        // transmitted after the interceptors added by the connection spec.
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(baseUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status aborts execution and nothing is mapped to a table. The body is read
        // and appended, giving for example "Encountered HTTP status 404: " followed by the error
        // payload.
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMessage += ": " + errorBody;
            } 

            throw new IOException(errorMessage);
        }
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The number of outputs follows the number of inputs, matching the specs that configure
        // returns.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, data[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] data, GetIdsForFlowsTriggeredBySegmentNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, data[0] };
        }
    }
}
