/*
 * Sends an HTTP DELETE for one file id to the server described by the optional config input, and
 * turns the reply into a data table. configure checks the settings and asks the chosen response
 * mapper for the output spec. execute builds the URL from the server base and the encoded id,
 * creates a client with the config's interceptors plus debug logging, and fails with an
 * IOException on an unsuccessful status. When a config input port exists, its object is passed
 * through unchanged as the second output, in both configure and execute.
 */
package com.bratavan.nodes.openai.v1.operation.deletefile;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * Node model of the "Delete file" node.
 *
 */
class DeleteFileNodeModel extends NodeModel {
    /** Logger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteFileNodeModel.class);

    /**
     * Shared by configure and execute, and filled from saved settings by
     * loadValidatedSettingsFrom.
     */
    private final DeleteFileNodeSettings nodeSettings = new DeleteFileNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With no input ports the default config is used; otherwise the spec of port 0 is cast to
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec =
                (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/files/{file_id}";

        // The id is URL-encoded before substitution; for id abc the path becomes /files/abc, which
        // is appended to the server URL. String.valueOf turns a null id into the text null, though
        // configure rejects a null id.
        path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
        // create path and map variables
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        // create HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are registered before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it logs each request as it is sent over the connection; bodies
        // go to the debug log and the Authorization header value is masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // DELETE is sent with no body, which OkHttp allows for this method.
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Synchronous call that blocks the node until the response headers arrive.
        Response response = call.execute();
        // Any status outside 200–299 fails the node. For a 404 with body text X, the message reads
        // Encountered HTTP status 404: X; the suffix is left off when the body is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // A successful response is converted by the mapper chosen in the settings, using the same
        // media type that was sent in the accept header.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches configure: the response table first, then the passed-through config
        // object.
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
            // The detailed message from validateSettings is replaced here by a generic one.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no internal state beyond its settings, so nothing is loaded or saved here.
     */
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
     * Accepts any settings; the checks happen in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);

    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed JSON media type, used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
