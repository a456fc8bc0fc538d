/*
 * Sends one HTTP GET to the config spec's base URL plus "/me/player", adding market and
 * additional_types query parameters only when their flags are set, and turns the response into a
 * table through the selected ResponseMapper. configure validates settings and reports that
 * mapper's table spec; execute builds an OkHttp client with the config spec's interceptors plus
 * debug body logging, sends the request, and fails on a non-success status. The config input is
 * passed through as the second output. nodeSettings is filled only by loadValidatedSettingsFrom,
 * which must run before configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.getinformationabouttheuserscurrentplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetInformationAboutTheUsersCurrentPlaybackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetInformationAboutTheUsersCurrentPlaybackNodeModel.class);

    private final GetInformationAboutTheUsersCurrentPlaybackNodeSettings nodeSettings = new GetInformationAboutTheUsersCurrentPlaybackNodeSettings();

    protected GetInformationAboutTheUsersCurrentPlaybackNodeModel(
            PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input this takes the spec from the upstream config port;
        // DEFAULT is used only when there are no inputs.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/me/player";
        // Plain string concatenation, so a base URL ending in "/" yields "//me/player";
        // HttpUrl.parse returns null for an unparseable URL, making newBuilder throw
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.marketEnabled()) {
            // String.valueOf turns a null market into the text "null", which is then sent;
            // addQueryParameter percent-encodes the value.
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        if (nodeSettings.additionalTypesEnabled()) {
            urlBuilder.addQueryParameter("additional_types", String.valueOf(nodeSettings.additionalTypes()));
        }
        HttpUrl url = urlBuilder.build();
        // OkHttp requires a null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added as application interceptors; logging is added as a network
        // interceptor, so it sees the request as sent, including headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Add some logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization header value is masked in the debug log, while bodies are logged in
        // full at BODY level.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Same content type that configure gives the mapper, so the executed table matches the
        // configured spec.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; a network failure throws IOException out of execute and fails the node.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; a status of 404 with body text "x" gives the message
            // "Encountered HTTP status 404: x".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response body and builds the output table from it.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The config input is forwarded unchanged so downstream nodes can reuse the same
            // connection settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message, so the original detail is not
        // shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Throws NoSuchElementException when the stored identifier matches no mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }

}
