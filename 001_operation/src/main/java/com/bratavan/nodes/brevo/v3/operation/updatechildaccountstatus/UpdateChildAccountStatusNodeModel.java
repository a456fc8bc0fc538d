/*
 * Sends one HTTP PUT request that updates a reseller child account's status and turns the response
 * into a KNIME table. configure validates the settings and asks the chosen response mapper for the
 * output table spec. execute takes the server URL and interceptors from the incoming config port
 * spec, puts the encoded child identifier into the path, and sends the JSON body synchronously
 * through OkHttp with debug logging. A non-success status fails the node. Otherwise the mapper
 * converts the response into a table, and the input config port object is passed through as the
 * second output.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechildaccountstatus;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * Node implementation for the Update Child Account Status Operation Node
 */
class UpdateChildAccountStatusNodeModel extends NodeModel {

    /** the logger instance */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateChildAccountStatusNodeModel.class);

    /**
     * The framework fills this through loadValidatedSettingsFrom before configure and execute run,
     * and reads it back through saveSettingsTo.
     */
    private final UpdateChildAccountStatusNodeSettings nodeSettings;

    /**
     * Constructor for the node model with the given port setup.
     */
    protected UpdateChildAccountStatusNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new UpdateChildAccountStatusNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The config spec is the source of the base URL and of the interceptors added to the
        // client below.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Assemble URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/reseller/children/{childIdentifier}/accountStatus";
        // For example, childIdentifier "42" gives "/reseller/children/42/accountStatus". The value
        // goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
        path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));
        // OkHttp's HttpUrl.parse returns null when the joined string is not a well-formed http or
        // https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Compile body
        RequestBody requestBody;
        requestBody = RequestBody.create(new byte[0], null);
        // The JSON text from the settings is sent exactly as entered, tagged as application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));


        // Configure basic HTTP request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors go in before the logging interceptor is added as a network
        // interceptor. The network interceptor therefore sees the request as it goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            logMessage -> LOGGER.debug(logMessage)
        );
        // At BODY level, request and response headers and bodies are written to the debug log. The
        // api-key header value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Finish Request and given method
        exec.setProgress("Sending request");
        // OkHttp requires a non-null body for PUT, which the body built above supplies.
        requestBuilder.method("PUT", requestBody);

        Request request = requestBuilder.build();

        // Receive response
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Verify response status
        Response response = call.execute();
        // isSuccessful is true only for codes 200 to 299. A 404 with body {"message":"x"} becomes
        // "Encountered HTTP status 404: {"message":"x"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole error body and closes it.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Convert response to table
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec,
                response,
                getResponseType()
        );

        // create output
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object goes out unchanged, so later nodes can reuse the same
            // connection setup. This matches the spec returned by configure.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any specific validation message is replaced by one generic prompt, so an
            // unconfigured node shows a single clear message.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the declared
        // spec matches the table produced.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Pass through the config port if present
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The second output spec is the input spec itself, mirroring the pass-through in
            // execute.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Values are loaded without being checked. Checking happens only in configure and when the
        // dialog saves.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * configure and execute both pass this same value to the mapper, so the spec and the table
     * agree.
     */
    private String getResponseType() {
        return "";
    }
}
