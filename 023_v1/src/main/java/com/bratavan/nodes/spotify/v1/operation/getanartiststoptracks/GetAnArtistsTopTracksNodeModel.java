/*
 * Sends a GET request for an artist's top tracks and turns the JSON reply into a data table. The
 * configuration port's spec supplies the base URL and adds its own interceptors to the HTTP
 * client, and a logging interceptor then records the traffic at debug level. configure validates
 * the settings and predicts the output spec with the same mapper that execute uses, so both agree
 * on the selected result format. When an input is present, the configuration is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartiststoptracks;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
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

class GetAnArtistsTopTracksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnArtistsTopTracksNodeModel.class);
    private final GetAnArtistsTopTracksNodeSettings nodeSettings = new GetAnArtistsTopTracksNodeSettings();

    protected GetAnArtistsTopTracksNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT spec provides the URL and interceptors, and only the
        // table is returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/artists/{id}/top-tracks";
        // The id is encoded with Utils.encodeUrlPathComponent before substitution. For example, id
        // abc and market DE with the market option ticked give base URL plus
        // /artists/abc/top-tracks?market=DE.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final okhttp3.HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        final okhttp3.HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body on GET, so the body stays null.
        okhttp3.RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials added by the configured interceptors out of the log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it logs the request as it is actually sent, including headers
        // added by the earlier interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        okhttp3.Request request = requestBuilder.build();
        okhttp3.Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        okhttp3.Response response = call.execute();
        // Any status outside 200–299 fails the node. For example, a 404 with a body gives
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The accept header and the mapper use the same media type, so the table is parsed in the
        // format that was requested.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Replaces the specific message with a generic prompt, which is what an unconfigured
            // node shows.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
