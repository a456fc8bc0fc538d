/*
 * Creates an environment on a server by sending the node's JSON body as a POST request to the
 * server's "/environment" path, then turns the reply into an output table. The server address and
 * any extra request handling come from the connection settings on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure declares the same
 * output layout that execute returns: the response table, followed by the input port object when
 * there is one.
 */
package com.bratavan.nodes.runner.operation.createenvironment;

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

class CreateEnvironmentNodeModel extends WebUINodeModel<CreateEnvironmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateEnvironmentNodeModel.class);

    protected CreateEnvironmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateEnvironmentNodeSettings.class);
    }

    protected CreateEnvironmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateEnvironmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, CreateEnvironmentNodeSettings modelSettings)
            throws Exception {

        // With no input port, the default connection settings are used; otherwise the first
        // input's spec must be a ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/environment";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

        //Create OkHttpClient to perform the request
        var clientBuilder = new OkHttpClient().newBuilder();
        // The connection settings add their interceptors to the same builder before the logging
        // interceptor, so every request made by this client goes through both.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Configure interceptor to log request/response data at DEBUG level
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage)
        );
        // BODY level logs request and response lines, headers and bodies, all sent to the debug
        // log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization value is masked in the log output, while the header itself is still
        // sent.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        //Build the request
        var requestBuilder = new Request.Builder();

        //Set the url
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        //Set the method and body data
        requestBuilder.method("POST", requestBody);

        //Add header
        requestBuilder.header("accept", modelSettings.getResponseType());

        //Create a Request from the data
        var request = requestBuilder.build();

        //execute the request
        var call = client.newCall(request);

        exec.setProgress("Receiving response");

        //Read the Response
        var response = call.execute();
        // Any status outside 200–299 stops the node. For example, a 400 reply with a JSON error
        // becomes "Encountered HTTP status 400: {...}", and without a body it is just the status
        // text.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message = message+ ": " +bodyString;
            }
            throw new IOException(message);
        }

        //Write response into out-table
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output count depends on the port setup, and it must match the specs that configure
        // returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // The incoming connection object is passed through unchanged, so later nodes can reuse the
        // same server settings.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, CreateEnvironmentNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Checking the settings here means a missing result format is reported when the node is
        // configured, before any request is sent.
        modelSettings.validateSettings();

        // The output spec comes from the chosen mapper, so the table layout is known before
        // execution.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        }
        return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

}
