/*
 * Runs the chapter request. The server URL and client interceptors come from the configuration on
 * the input port. The URL is built from the id and an optional market, and a GET is sent asking
 * for JSON. The chosen response mapper then turns the reply into a table. configure and execute
 * both read the same settings object, which is filled through loadValidatedSettingsFrom. Both
 * return the same port layout: the table, then the input configuration passed through.
 */
package com.bratavan.nodes.spotify.v1.operation.getachapter;

import com.bratavan.nodes.spotify.v1.Utils;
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

/**
 * <code>NodeModel</code> for the "GetAChapter" node.
 *
 */
class GetAChapterNodeModel extends NodeModel {

    /**
     * Receives the HTTP traffic log at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAChapterNodeModel.class);

    private final GetAChapterNodeSettings nodeSettings = new GetAChapterNodeSettings();

    /**
     * New model for "GetAChapter" node.
     *
     * @param inPorts  the input ports
     * @param outPorts the output ports
     */
    protected GetAChapterNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, fall back to the default configuration; this factory always creates
        // one input port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // set the url
        final String serverUrl = configPortObjectSpec.getUrl();

        // define the url to request
        String path = "/chapters/{id}";
        // The id is encoded before substitution, so characters such as a slash cannot change the
        // path; an id of abc gives serverUrl + "/chapters/abc".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        final String url = serverUrl + path;

        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url).newBuilder();
        // The market parameter is added only when enabled, even if text was entered; for example,
        // market DE gives ".../chapters/abc?market=DE".
        if (nodeSettings.marketEnabled()) {
            httpUrlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        final HttpUrl httpUrl = httpUrlBuilder.build();
        // A GET carries no request body.
        final RequestBody body = null;
        final OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first, so the network logging interceptor
        // added afterwards records the request as it is actually sent.
        configPortObjectSpec.addInterceptors(okBuilder);
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full payloads, which is why the Authorization header is
        // masked below.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        httpLoggingInterceptor.redactHeader("Authorization");
        okBuilder.addNetworkInterceptor(httpLoggingInterceptor);
        final OkHttpClient client = okBuilder.build();
        final Request.Builder builder = new Request.Builder();
        builder.url(httpUrl);
        exec.setProgress("Sending request");
        builder.method("GET", body);
        // Fixed to JSON, matching the type passed to the response mapper and to configure's spec.
        builder.header("accept", getResponseType());
        final Request request = builder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // if status code is not 2xx, throw an exception
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // A non-2xx status fails the node, with the error body appended when it is non-empty;
            // for example, 404 with body X gives "Encountered HTTP status 404: X".
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The mapper picked by the Result Format setting builds the output table from the
        // response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The number of outputs follows the number of inputs, matching configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the chosen mapper and the fixed response type, so it is
        // known before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
