/*
 * Sends one POST request to the configured server and turns the reply into a table. execute takes
 * the server URL and HTTP interceptors from the config port object on input 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. It posts the JSON body held in
 * the shared settings object to the /moderations path and hands a successful response to the
 * selected response mapper. configure checks the same settings and asks that mapper for the output
 * spec without any network access. When an input port exists, both methods pass its object or spec
 * through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createmoderation;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateModerationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateModerationNodeModel.class);

    private final CreateModerationNodeSettings nodeSettings = new CreateModerationNodeSettings();

    protected CreateModerationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The input count is fixed by the constructor's port types, so this check and the one at
        // the end agree both on where configuration comes from and on how many outputs are
        // returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        final var urlPart = "/moderations";

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + urlPart).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        requestBody = RequestBody.create(
                nodeSettings.body(),
                MediaType.parse("application/json")
        );

        // A new client is built on each execution; the config's interceptors go on the builder
        // before the logging interceptor is added.
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(builder);

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // At BODY level the request and response headers and bodies, including the posted JSON,
        // are written to the debug log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        logging.redactHeader("Authorization");
        builder.addNetworkInterceptor(logging);

        final OkHttpClient client = builder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks the executing thread until a response arrives, or fails with an IOException on
        // connection errors.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 401 with a JSON error body
        // becomes the message "Encountered HTTP status 401: " followed by that body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // On success the body has not been read yet, so the mapper receives the full content along
        // with the same media type that was sent in the accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());


        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is dropped and the node reports this generic one
            // instead.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the mapper and media type, so it is known before any
        // request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * No state is kept besides settings, so there are no internals to load or save and nothing to
     * reset.
     */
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

    /**
     * This is how the body and result format saved by the dialog reach execute and configure.
     * validateSettings accepts anything, so a bad value surfaces later, in configure.
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }


    /**
     * Used for both the accept header and the mapper calls, so the media type requested and the
     * one parsed always match.
     */
    private String getResponseType() {
        return "application/json";
    }

}
