/*
 * Fetches one SMS campaign over HTTP and returns the response as a table. At execute time it takes
 * the server URL and HTTP interceptors from the incoming config spec. It builds a GET request for
 * the campaign id, sends it synchronously through OkHttp and fails on any non-success status. The
 * ResponseMapper chosen in the settings turns the response into a table. configure and execute
 * both use that mapper and the same response type, so the spec given at configure time describes
 * the table produced later. The config input is passed through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaign;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the node model of the
 * "Get SMS Campaign" node.
 * Querying details of an SMS campaign
 */
class GetSmsCampaignNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetSmsCampaignNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetSmsCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * Filled by loadValidatedSettingsFrom and read during configure and execute, so settings must
     * be loaded before either runs.
     */
    private final GetSmsCampaignNodeSettings nodeSettings = new GetSmsCampaignNodeSettings();

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/smsCampaigns/{campaignId}";
        // The placeholder is filled with the path-encoded id, e.g. campaign id 42 gives serverUrl
        // + "/smsCampaigns/42".
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        // serverUrl plus path must form a valid http or https URL, because HttpUrl.parse returns
        // null for anything else.
        final HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

        final HttpUrl url = urlBuilder.build();
        // Stays null, because OkHttp rejects a GET request that has a body.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config, such as authentication, are registered before the logging
        // interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // As a network interceptor, it logs the full request and response bodies at debug level
        // and sees the headers added by earlier interceptors. The value of any "api-key" header is
        // masked in the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks the server for the same media type the mapper is told to parse.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the response arrives; network failures surface as IOException from this
        // call.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node, and the response body is appended to the
        // message when it is not empty, e.g. "Encountered HTTP status 404: {...}".
        if (response.isSuccessful() == false) {
            var message = "Encountered HTTP status %d".formatted(response.code());
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper reads the response and builds the table in the execution context's storage.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message that asks the user to open the
        // dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec comes from the mapper alone, so it is known before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Called by the framework to persist the current settings.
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
        // The framework calls validateSettings before this method, and that method accepts
        // everything, so loading does no checks of its own.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * A fixed media type, shared by the accept header, the mapper's table and the mapper's spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
