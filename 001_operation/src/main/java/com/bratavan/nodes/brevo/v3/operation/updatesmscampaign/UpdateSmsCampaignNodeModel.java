/*
 * Sends a PUT to /smsCampaigns/{campaignId} on the server URL taken from the incoming config port.
 * The request body is the JSON text from the settings. The response is turned into a table by the
 * ResponseMapper selected in the settings. The framework fills nodeSettings through
 * loadValidatedSettingsFrom before configure and execute run. configure validates those settings
 * and derives the output specs from the same mapper that execute uses, so the declared spec
 * matches the produced table. A non-success HTTP status fails execution with an IOException.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaign;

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
 * This is the model implementation of UpdateSmsCampaign.
 *
 */
class UpdateSmsCampaignNodeModel extends NodeModel {
    // Logger

    private final static NodeLogger LOGGER = NodeLogger.getLogger(UpdateSmsCampaignNodeModel.class);

    // The settings instance holds references to all components' settings.

    private final UpdateSmsCampaignNodeSettings nodeSettings = new UpdateSmsCampaignNodeSettings();

    // Constructor

    protected UpdateSmsCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the DEFAULT spec supplies the URL and interceptors. Otherwise they
        // come from the connected config port's spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Variables
        String serverUrl = configPortObjectSpec.getUrl();

        // Create HTTP request
        String path = "/smsCampaigns/{campaignId}";
        // The id is path-encoded and substituted into the template. For example, id 42 gives
        // "/smsCampaigns/42", which is appended directly to the server URL.
        path = path.replace("{campaignId}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        // HttpUrl.parse returns null for a malformed URL, in which case newBuilder throws a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent unchanged as application/json. It is not checked against any
        // schema here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // Create HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor is
        // registered.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logger (debug messages)
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs full headers and bodies at debug level, with the api-key header value
        // redacted. As a network interceptor, it logs the request as it goes on the wire, after
        // application interceptors have run.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // Build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        Request request = requestBuilder.build();

        // Prepare call
        Call call = client.newCall(request);

        // Call API, read result.
        exec.setProgress("Receiving response");
        // This is a blocking call; any network failure surfaces as an exception from execute.
        Response response = call.execute();
        // For a non-2xx status, the response body is appended to the message when non-empty. For
        // example, a 404 with body "{...}" gives "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat converts the successful response into the output
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Create and return output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by a generic "please configure" message, so the
        // original detail is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ise) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper and response type as execute, so the declared spec matches the
        // table it will produce.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to be loaded
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to be saved
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Persistence is delegated entirely to the settings object.
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // no implementation needed here – logical validation is delegated to
        // validateSettings() in the nodeSettings instance
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Keys missing from the stored settings fall back to the defaults in the settings object.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing should be internally reset
    }

    private String getResponseType() {
        return "";
    }
}
