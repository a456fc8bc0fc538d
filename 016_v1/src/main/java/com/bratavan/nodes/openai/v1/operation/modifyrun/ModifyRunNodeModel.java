/*
 * Sends a POST to the threads/{thread_id}/runs/{run_id} path of the configured server with the
 * JSON body from the settings, and turns a successful response into a data table. configure
 * validates the settings and predicts the output spec through the selected response mapper, and
 * execute uses the same mapper on the live response. The server URL and extra interceptors come
 * from the config object on input port 0 when that port exists, otherwise from
 * ConfigPortObjectSpec.DEFAULT. When there is an input port, its object is also passed through
 * unchanged as the second output. All values come from one ModifyRunNodeSettings instance filled
 * by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.modifyrun;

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
 * This is the model implementation of Run.
 * Modifies a run.
 *
 */
class ModifyRunNodeModel extends NodeModel {

    /**
     * Receives the HTTP trace from the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ModifyRunNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final ModifyRunNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected ModifyRunNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ModifyRunNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no config connection and the default spec is used; otherwise
        // port 0 holds the config object whose spec carries the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // construct URL with replaced path parameters
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/threads/{thread_id}/runs/{run_id}";
        // Each id is passed through Utils.encodeUrlPathComponent before it replaces its
        // placeholder; String.valueOf turns a null id into the text "null".
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
        path = path.replace("{run_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.runId())));
        // The path is appended to the server URL by plain string concatenation, so any base path
        // in the URL is kept and no separator is added.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        // set default request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);


        // The request body is the settings text sent as-is, with media type application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // configure client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added first. The logging interceptor is added as a
        // network interceptor, so the log shows the request as it goes out, including any headers
        // those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // The BODY level logs the headers and bodies of both the request and the response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // configure request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // set accept header
        requestBuilder.header("accept", getResponseType());

        // Sets the beta header from the settings, for example assistants=v2, the only value the
        // dialog offers.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers.
        Response response = call.execute();

        // Any non-2xx status becomes an IOException that carries the code and, if non-empty, the
        // response text, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and response type as configure, so the table matches the spec
        // announced there.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order: the response table first, then the passed-through config object when there
        // is an input port.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, and the specific reason is
        // dropped.
        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Asks the selected mapper for the output spec; the response type is the same one execute
        // sends in the accept header.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * The one response type used for the accept header, the output spec and the table conversion.
     */
    private String getResponseType() { return "application/json"; }
}
