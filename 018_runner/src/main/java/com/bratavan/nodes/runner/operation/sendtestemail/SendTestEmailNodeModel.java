/*
 * Sends a POST to the server's /settings/test-email path with the JSON body from the settings,
 * then turns the reply into a table. configure and execute follow one port rule. With no input
 * port, ConfigPortObjectSpec.DEFAULT supplies the server. Otherwise the first input's spec
 * supplies it, and that input is passed on as a second output after the response table. configure
 * validates the settings and derives the table spec from the chosen mapper, so the output order in
 * execute must match it.
 */
package com.bratavan.nodes.runner.operation.sendtestemail;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class SendTestEmailNodeModel extends WebUINodeModel<SendTestEmailNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendTestEmailNodeModel.class);

    protected SendTestEmailNodeModel(final WebUINodeConfiguration nodeConfig) {
        super(nodeConfig, SendTestEmailNodeSettings.class);
    }

    protected SendTestEmailNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, SendTestEmailNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
            final PortObject[] inObjects, 
            final ExecutionContext exec,
            final SendTestEmailNodeSettings modelSettings) throws Exception {
        // The first input's spec is cast without a check, so a port carrying any other spec type
        // raises ClassCastException here.
        ConfigPortObjectSpec configPortObjectSpec;
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/settings/test-email";
        // The path is appended by plain string formatting. HttpUrl.parse returns null when the
        // combined text is not a valid http or https URL, and newBuilder then throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format("%s%s", serverUrl, path)).newBuilder();
        HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        
        requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));
                
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging one. The logger is
        // registered as a network interceptor at BODY level, writes to the debug log and masks the
        // Authorization header value.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The same response type goes into the accept header and to the mapper below, so the
        // server is asked for the format the mapper parses.
        requestBuilder.header("accept", modelSettings.getResponseType());

        
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 fails the node. For example, a 400 with body {"error":"x"}
        // gives "Encountered HTTP status 400: {"error":"x"}", while an empty body leaves only the
        // status part.
        if (!response.isSuccessful()) {
            String message = String.format("Encountered HTTP status %d", response.code());
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        // Order matches configure: response table first, then the unchanged input port object when
        // an input port exists.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(
            final PortObjectSpec[] inSpecs, 
            final SendTestEmailNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before getResponseMapper, so an empty format fails with a readable
        // message instead of a failed lookup.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
