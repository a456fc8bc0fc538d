/*
 * Sends one HTTP GET to the /whatsappCampaigns/config path of the configured server and turns the
 * JSON reply into a KNIME table. The connection configuration from the input port supplies the
 * base URL and adds its interceptors to the OkHttp client. The request is sent synchronously, and
 * a non-success status becomes an IOException that carries the status and the body. The result
 * format in GetWhatsAppConfigNodeSettings picks the ResponseMapper used by both configure, for the
 * output spec, and execute, for the table. The input configuration is forwarded as the second
 * output.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappconfig;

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
 * This is the model implementation of GetWhatsAppConfig.
 * Get WhatsApp configuration
 *
 */
class GetWhatsAppConfigNodeModel
        extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWhatsAppConfigNodeModel.class);

    /**
     * This is the only state the model keeps; it starts with defaults here and is overwritten by
     * loadValidatedSettingsFrom.
     */
    private final GetWhatsAppConfigNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     * @param inPorts port configuration
     * @param outPorts port configuration
     */
    protected GetWhatsAppConfigNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetWhatsAppConfigNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default configuration is used, and the result then
        // holds only the table.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        final String path = "/whatsappCampaigns/config";
        // HttpUrl.parse returns null for a string it cannot parse, and newBuilder then throws
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body on GET, so the method is set with none.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies through LOGGER.debug, and the value of the api-key
        // header is masked in those lines.
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor it logs the request as it actually goes out, after the
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The accept header and the mapper both take their value from getResponseType, so the
        // server is asked for the format the mapper reads.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. The body is appended only when it is
        // non-empty, giving for example "Encountered HTTP status 404: <body>".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by the resultFormat setting reads the successful response into a
        // table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The detailed validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses for the table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The configuration spec passes through unchanged to the second output.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing beyond the settings persists between runs, so no internals are read or written.
     */
    @Override
    protected void loadInternals(final File intDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File intDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked before loading; an empty result format is only caught later by
     * validateSettings in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * This single media type is shared by the accept header and by the response mapper in both
     * configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
