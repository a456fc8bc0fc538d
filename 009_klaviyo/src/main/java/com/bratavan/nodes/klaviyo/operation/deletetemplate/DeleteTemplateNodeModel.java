/*
 * Deletes one template with an HTTP DELETE to /api/templates/{id} and emits the outcome as a
 * table. configure checks the settings and asks the selected response mapper for the output spec.
 * execute resolves the server URL and interceptors from the input connection spec, or from the
 * default spec when there is no input port. It then sends the request through a debug-logging
 * OkHttp client and maps a successful response. The only header the node adds itself is revision.
 */
package com.bratavan.nodes.klaviyo.operation.deletetemplate;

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

class DeleteTemplateNodeModel extends WebUINodeModel<DeleteTemplateNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteTemplateNodeModel.class);

    protected DeleteTemplateNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteTemplateNodeSettings.class);
    }

    protected DeleteTemplateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteTemplateNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
        final PortObject[] inObjects,
        final ExecutionContext exec,
        final DeleteTemplateNodeSettings modelSettings
    ) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With an input port, port 0 must hold a ConfigPortObjectSpec, which supplies both the
        // base URL and the interceptors added below.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)(inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/templates/{id}";
        // For id abc the request goes to the server URL followed by /api/templates/abc.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This network interceptor writes requests and responses, headers and bodies, to the debug
        // log and masks the Authorization header value.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        // The revision setting travels as a header. No accept header is set, and the response type
        // is passed only to the mapper below.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Status codes outside 200 to 299 abort execution: a 404 with a body yields an IOException
        // reading Encountered HTTP status 404, followed by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // The input connection object is returned unchanged as the second output, matching the
        // specs that configure reports.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(
        final PortObjectSpec[] inSpecs, 
        final DeleteTemplateNodeSettings modelSettings
    ) throws InvalidSettingsException {
        // Settings are validated before the mapper lookup, so missing values produce the named
        // error messages.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
            .getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
