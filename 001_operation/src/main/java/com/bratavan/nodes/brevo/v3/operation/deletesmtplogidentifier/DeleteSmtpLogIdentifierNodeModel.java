/*
 * Sends an HTTP DELETE to /smtp/log/{identifier} on the server URL from the incoming config port,
 * then turns the response into a table through the selected response mapper. Settings reach the
 * model through loadValidatedSettingsFrom before configure or execute read them. configure
 * validates the settings and predicts the output specs. execute builds an OkHttp client from the
 * port's interceptors plus a body-level debug logger, and fails on any unsuccessful status. The
 * config port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtplogidentifier;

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
 * This is the model implementation of DeleteSmtpLogIdentifier. Allows users to delete SMTP log details specific to an
 * email.
 */
class DeleteSmtpLogIdentifierNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteSmtpLogIdentifierNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; until then the identifier is null, which configure
     * reports as missing configuration.
     */
    private final DeleteSmtpLogIdentifierNodeSettings nodeSettings = new DeleteSmtpLogIdentifierNodeSettings();

    protected DeleteSmtpLogIdentifierNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default spec supplies the URL and interceptors, and the
        // returned array drops the pass-through output.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smtp/log/{identifier}";
        // String.valueOf turns a null identifier into the text "null", but configure has already
        // rejected a null or empty value before execute runs.
        path = path.replace("{identifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.identifier())));

        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
        // here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // A DELETE is sent without a body, and OkHttp accepts null as the body for this method.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The port's interceptors are added as application interceptors and the logger as a
        // network interceptor, so the logger sees headers those interceptors add, with any api-key
        // value masked in the output.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logLine -> LOGGER.debug(logLine));
        // BODY level writes full request and response headers and bodies, routed to the node
        // logger at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives, and connection failures surface as IOException.
        Response response = call.execute();

        // Any status outside 200–299 becomes an IOException carrying the code and any non-empty
        // error body, for example "Encountered HTTP status 404: " followed by the body text.
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
        // The specific message is replaced with a generic prompt, so an unconfigured node shows
        // one consistent warning.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper lookup and response type as execute, so the predicted spec comes
        // from the mapper that will build the table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The order matches execute's outputs: the table spec first, then the input config
            // spec passed through.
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
        // The stored values persist even if they are invalid, because checking happens in
        // configure and in the dialog.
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
        // validateSettings is empty, so any stored values are accepted here and only checked
        // later, in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // An empty response type is handed to the mapper both for the spec in configure and for
        // the table in execute.
        return "";
    }


}
