/*
 * Runs the language-list request as a KNIME node. execute builds a GET URL from the connection
 * settings, sends it with OkHttp, and turns the JSON reply into a table through the selected
 * response mapper. The connection settings come from the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. With an input, that object is passed
 * on unchanged as a second output. configure predicts the same output layout from the mapper's
 * spec. Both methods read the private settings object that loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.deepl.v2.operation.getlanguages;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class GetLanguagesNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetLanguagesNodeModel.class);

    private final GetLanguagesNodeSettings nodeSettings = new GetLanguagesNodeSettings();

    protected GetLanguagesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Only the input's spec is read; its URL and interceptors drive the request.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String urlString = configPortObjectSpec.getUrl();
        // The path is joined as plain text, so a base of X gives X/v2/languages.
        final String url = urlString + "/v2/languages";
        final var urlBuilder = HttpUrl.parse(url).newBuilder();

        // The type filter is sent only when enabled. For example, type "target" appends
        // ?type=target; otherwise no query parameter is added.
        if (nodeSettings.typeEnabled()) {
            urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        }

        final var httpUrl = urlBuilder.build();

        // OkHttp does not allow a GET request to carry a body, so the method below is given null.
        RequestBody body = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The connection's own interceptors are added first as application interceptors. The
        // logging interceptor below is a network interceptor, so it sees the request as it goes
        // out.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs every header, so the Authorization header is masked in the debug log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);

        // This is the same media type that configure passes to the mapper, so the table built here
        // matches the configured spec.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks the node's execution thread, and network failures surface here as
        // IOException.
        final var response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The error body is folded into the message. For example, a 403 reply with text X
            // yields "Encountered HTTP status 403: X"; an empty body leaves only the status.
            final String details = response.body().string();
            if (details != null && !details.isEmpty()) {
                message += ": " + details;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response and builds the output table through the
        // execution context.
        final var result = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{result};
        } else {
            // The input config object is forwarded so later nodes can use the same connection.
            return new PortObject[]{result, inObjects[0]};
        }
    }


    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced with one generic message that tells the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the mapper and the fixed media type, so it is known before any
        // request is sent.
        final DataTableSpec resultSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{resultSpec};
        } else {
            return new PortObjectSpec[]{resultSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings here; the result format is checked in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // everything is valid
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * Fixed to JSON, which is the format the Jolt mapping in the settings reads.
     */
    private String getResponseType() {
        return "application/json";
    }

}
