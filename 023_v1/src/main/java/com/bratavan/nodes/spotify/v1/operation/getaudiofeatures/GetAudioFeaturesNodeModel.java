/*
 * Sends one GET request for the configured Id and turns the JSON reply into a KNIME table.
 * configure checks the settings and takes the output spec from the selected response mapper.
 * execute builds the URL from the server address in the input configuration spec and sends the
 * request through an OkHttp client that this spec extends. It then hands the response to the same
 * mapper. Settings reach the model only through its own settings object, and nothing is kept
 * between executions.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiofeatures;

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

class GetAudioFeaturesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAudioFeaturesNodeModel.class);

    private final GetAudioFeaturesNodeSettings nodeSettings = new GetAudioFeaturesNodeSettings();

    protected GetAudioFeaturesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT configuration supplies the server address and
        // interceptors; otherwise the spec of the incoming configuration object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        {
            String path = "/audio-features/{id}";
            // The Id is URL-encoded as a single path segment, so Id abc yields the server URL
            // followed by /audio-features/abc.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            final HttpUrl url = urlBuilder.build();
            // A GET carries no body, so the request body stays null.
            final RequestBody requestBody = null;
            final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            configPortObjectSpec.addInterceptors(clientBuilder);
            final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
            // BODY level writes request and response headers and full bodies to the node logger at
            // debug level.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep credentials out of the debug log
            loggingInterceptor.redactHeader("Authorization");
            clientBuilder.addNetworkInterceptor(loggingInterceptor);
            final OkHttpClient client = clientBuilder.build();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            exec.setProgress("Sending request");
            requestBuilder.method("GET", requestBody);
            requestBuilder.header("accept", getResponseType());
            final Request request = requestBuilder.build();
            final Call call = client.newCall(request);
            exec.setProgress("Receiving response");
            // The call runs synchronously on the executing thread.
            final Response response = call.execute();
            // Any status outside 200–299 becomes an IOException whose message adds the body when
            // it is non-empty, for example "Encountered HTTP status 404: " followed by the error
            // text.
            if (!response.isSuccessful()) {
                String message = "Encountered HTTP status " + response.code();
                final String bodyString = response.body().string();
                if (bodyString != null && !bodyString.isEmpty()) {
                    message += ": " + bodyString;
                }
                throw new IOException(message);
            }
            // The mapper chosen by the stored result format reads the successful response into a
            // table, using the fixed JSON media type.
            final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                // The input configuration object is passed through unchanged so downstream nodes
                // can reuse it.
                return new PortObject[] { responseTable, inObjects[0] };
            }
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Whichever check failed, the user sees one generic message asking to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper that execute uses, so the announced columns match
        // the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no internal data, so there is nothing to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks run here; validation happens in configure and in the dialog's save.
     */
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
        // Fixed media type used for the Accept header, the output spec and the table conversion.
        return "application/json";
    }

}
