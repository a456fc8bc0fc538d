/*
 * Runs the acquisition search by POSTing the stored JSON body to the "/searches/acquisitions" path
 * of the server URL taken from the incoming config. The chosen mapper then turns the JSON response
 * into a table. The config port's spec supplies the URL and adds its own interceptors to the HTTP
 * client before the logging interceptor is added. configure validates the settings and derives the
 * output spec from the same mapper and response type that execute uses, so spec and table agree.
 * When there is an input, the config object is passed through as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchacquisitionentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

class SearchAcquisitionEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchAcquisitionEntitiesNodeModel.class);
    private final SearchAcquisitionEntitiesNodeSettings nodeSettings = new SearchAcquisitionEntitiesNodeSettings();

    protected SearchAcquisitionEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception {

        // compute server url
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config spec is used; otherwise the spec of the first
        // input object supplies the server URL.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/searches/acquisitions";
        // The path is appended as plain text. HttpUrl.parse returns null for a string it cannot
        // parse, and newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // build request body
        RequestBody requestBody = RequestBody.create(new byte[] { },null);
        // The body text from the settings is sent with the content type application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // build client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // This logs each request and response, headers and body, at debug level, with the
        // X-cb-user-key header value replaced in the log. As a network interceptor it runs after
        // the interceptors added by the config spec, so it sees the request as sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // build request
        Request.Builder requestBuilder = new Request.Builder() //
        .url(url);


        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // Asks for JSON, the same type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());


        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A status outside 2xx becomes an IOException carrying the code and, when it is not empty,
        // the response body text, for example "Encountered HTTP status 401: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of returned objects must match the output ports. With an input, the incoming
        // config object is returned unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) { // show shorter message to the user
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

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
     * Any settings are accepted here, and the checks happen later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
        throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
