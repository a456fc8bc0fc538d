/*
 * Runs a single HTTP GET against the senders/{id}/ips path of the server URL carried by the
 * configuration port, and turns the JSON response into a table with the selected response mapper.
 * configure validates the settings and asks the same mapper for the table spec. execute builds an
 * OkHttp client with the port's interceptors plus a debug logger, sends the request, and fails on
 * any non-2xx status. The settings live in one GetIpsFromSenderNodeSettings instance, which
 * saveSettingsTo and loadValidatedSettingsFrom write and read, and the input configuration object
 * is passed through unchanged to the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getipsfromsender;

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
 * This is the model implementation of GetIpsFromSender.
 * Get all dedicated-IPs for a sender
 *
 */
class GetIpsFromSenderNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIpsFromSenderNodeModel.class);

    private final GetIpsFromSenderNodeSettings nodeSettings = new GetIpsFromSenderNodeSettings();





    /**
     * Constructor for the node model.
     */
    protected GetIpsFromSenderNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(//
            inPorts //
            , outPorts //
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, //
        final ExecutionContext exec) throws Exception {
        // With no input port the built-in default configuration is used; otherwise the spec of the
        // incoming configuration object supplies the URL and the interceptors.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // The id is URL-encoded before substitution, so a sender id of 42 gives the path
        // /senders/42/ips, which is appended directly to the server URL.
        String path = "/senders/{senderId}/ips";

        // replace path parameters
        path = path.replace("{senderId}",
            Utils.encodeUrlPathComponent( //
                String.valueOf(this.nodeSettings.senderId())));

        // build client
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();


        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            GetIpsFromSenderNodeModel.LOGGER.debug(logMessage);
        });
        // Logging at BODY level puts whole request and response bodies into the debug log, while
        // the value of the api-key header is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();


        // create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // create and send request
        exec.setProgress("Sending request");
        // OkHttp rejects a GET that carries a body, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 stops the node with an IOException whose message holds the
        // code and, when present, the body, for example "Encountered HTTP status 404: " followed
        // by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper consumes the response and builds the output table; it gets the same media
        // type that configure used for the spec, so the spec and the table agree.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // The output order mirrors configure: the table first, then the unchanged input
        // configuration object.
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

        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The specific validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = (this.nodeSettings.getResponseMapper()).getSpec(getResponseType());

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
        this.nodeSettings.saveSettingsTo(settings);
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
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * The single media type used as the accept header and passed to the mapper in both configure
     * and execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
