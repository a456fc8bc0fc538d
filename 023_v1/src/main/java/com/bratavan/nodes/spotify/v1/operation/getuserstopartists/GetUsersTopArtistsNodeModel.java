/*
 * Sends one GET request to the /me/top/artists path of the server named by the config port.
 * configure validates the settings and asks the chosen mapper for the output table spec. execute
 * builds the URL and HTTP client, sends the request, turns a failed status into an IOException,
 * and hands a successful response to the same mapper to build the table. When an input exists, its
 * config port object is passed through unchanged as the second output. loadValidatedSettingsFrom
 * and saveSettingsTo both work on one shared settings instance.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstopartists;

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

class GetUsersTopArtistsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUsersTopArtistsNodeModel.class);

    private final GetUsersTopArtistsNodeSettings nodeSettings = new GetUsersTopArtistsNodeSettings();

    protected GetUsersTopArtistsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the URL and interceptors. Otherwise
        // the first input's spec is used. The same port count decides how many outputs are
        // returned at the end.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/me/top/artists";

        // Example: with time range short_term and limit 10 enabled and offset disabled, the URL
        // becomes the server URL plus /me/top/artists?time_range=short_term&limit=10.
        // addQueryParameter percent-encodes the values.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.timeRangeEnabled()) {
            urlBuilder.addQueryParameter("time_range", String.valueOf(nodeSettings.timeRange()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Added as a network interceptor, so it logs the request as actually sent, including
        // headers the config's interceptors add. Bodies are logged at debug level, and the
        // Authorization header value is redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // requestBody stays null because OkHttp's Request.Builder rejects a body for a GET
        // request.
        requestBuilder.method("GET", requestBody);
        // The accept header and both mapper calls use getResponseType, so the spec from configure
        // matches the table built in execute.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. Network failures propagate out of execute as
        // IOException.
        Response response = call.execute();

        // Example: a 401 with a body becomes an IOException reading "Encountered HTTP status 401:
        // " followed by the body text. An empty body leaves only the status in the message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is reported with this one generic message, and the original
            // message is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
