/*
 * Sends one POST request to the "/users/connect" endpoint and turns the reply into a table. The
 * base URL and any extra client interceptors come from the configuration spec on the input port;
 * the JSON body and the result format come from the settings. A non-2xx reply fails execution with
 * the status code and the response text. configure predicts the output spec from the chosen mapper
 * without any network call. The node stores no internals, so reset and the load/save of internals
 * do nothing.
 */
package com.bratavan.nodes.spoonacular.operation.connectuser;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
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

class ConnectUserNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConnectUserNodeModel.class);

    private final ConnectUserNodeSettings nodeSettings = new ConnectUserNodeSettings();

    protected ConnectUserNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build url
        String path = "/users/connect";
        // The path is appended verbatim to the configured base URL, and no query parameters are
        // added.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(configPortObjectSpec.getUrl() + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // build request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The settings body is sent exactly as typed, labelled application/json, with no parsing
        // or schema check here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // create client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's own interceptors are added first; the logging interceptor is added
        // afterwards as a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // create logging interceptor and add to client; bodies are not logged since they carry passwords
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // At BASIC level, OkHttp logs only the request line and the response status, size and
        // timing, not headers.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The same value is passed to the mapper below and in configure, so the produced table
        // matches the predicted spec.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        // send request
        Call call = client.newCall(request);

        // receive response
        exec.setProgress("Receiving response");
        // This blocks until the server replies or the client times out; network errors surface as
        // IOException.
        Response response = call.execute();

        // isSuccessful covers codes 200–299. For example, a 401 with body "denied" becomes
        // "Encountered HTTP status 401: denied".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response to KNIME data table
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // With no input port, only the table is returned; otherwise the input configuration is
        // forwarded unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by a general prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper and the fixed response type alone, so downstream nodes
        // can be configured before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here; an empty result format is caught later in configure and in the
     * dialog.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // NOOP
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // NOOP
    }

    /**
     * A single fixed type, used both as the accept header and as the mapper's format.
     */
    private String getResponseType() {
        return "application/json";
    }
}
