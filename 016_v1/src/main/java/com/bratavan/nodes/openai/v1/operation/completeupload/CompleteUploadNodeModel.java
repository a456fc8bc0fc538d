/*
 * Sends a POST to /uploads/{upload_id}/complete with the configured JSON body and turns the
 * response into a table through the selected response mapper. The server URL and extra
 * interceptors come from a config port spec read off the first input, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. With no inputs there is one
 * output; otherwise the config input is passed through as a second output. configure validates the
 * settings and derives the output spec from the mapper, and execute performs the call. Save and
 * load share one CompleteUploadNodeSettings instance.
 */
package com.bratavan.nodes.openai.v1.operation.completeupload;

import com.bratavan.nodes.openai.v1.Utils;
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

/**
 * This is the model implementation of Complete Upload.
 *
 */
class CompleteUploadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CompleteUploadNodeModel.class);

    private final CompleteUploadNodeSettings nodeSettings = new CompleteUploadNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts input port types
     * @param outPorts output port types
     */
    protected CompleteUploadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input ports inObjects[0] is never read; otherwise the first port's spec must be
        // a ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();

        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/uploads/{upload_id}/complete";
        // The upload id goes through Utils.encodeUrlPathComponent before it replaces the
        // placeholder, so it is substituted into the path as a single encoded component.
        path = path.replace("{upload_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.uploadId())));

        // HttpUrl.parse returns null for a string it cannot parse, in which case newBuilder throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent verbatim as application/json; configure has already checked it against
        // the schema.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // Each execution builds its own client, and the config spec's interceptors are added
        // before the logging interceptor.
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it runs after any application interceptors, so it logs the
        // request as sent, including headers those interceptors add.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested media type
        // and the parsed one agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // fail on unsuccessful HTTP status
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && ! bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper converts the successful response into the output table and uses the execution
        // context to create it.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
            exec, response, getResponseType());

        // The output count mirrors the input count, matching the specs returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic message, so configure fails
        // before any spec is produced and the detailed reason is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // getResponseMapper throws NoSuchElementException when the stored format matches no
        // mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // settings are checked in configure(...)
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without further checks, since validateSettings is empty and checking happens in
        // configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * A single fixed media type serves as both the accept header and the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
