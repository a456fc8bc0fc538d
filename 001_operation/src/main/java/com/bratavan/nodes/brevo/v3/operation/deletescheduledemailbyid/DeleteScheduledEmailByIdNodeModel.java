/*
 * Sends one HTTP DELETE to the configured server to remove a scheduled email by its identifier,
 * and turns the reply into a data table. execute takes the server URL and client interceptors from
 * the configuration port's spec, puts the identifier into the path, sends the request
 * synchronously through OkHttp and fails on any unsuccessful status. configure only checks the
 * settings and reports the table spec the chosen response mapper will produce. Both methods
 * forward the incoming configuration to the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletescheduledemailbyid;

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
 * This is the model implementation of Brevo.
 *
 */
class DeleteScheduledEmailByIdNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteScheduledEmailByIdNodeModel.class);
    
    private final DeleteScheduledEmailByIdNodeSettings nodeSettings =
        new DeleteScheduledEmailByIdNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected DeleteScheduledEmailByIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Falls back to the default configuration when the model has no input ports; with the
        // factory's single input port, the spec comes from that port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/smtp/email/{identifier}";
        // String.valueOf turns a null identifier into the text "null". The value is path-encoded
        // before substitution, so for identifier X the URL is the server URL, then /smtp/email/,
        // then the encoded X.
        path = path.replace("{identifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.identifier())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs the headers and bodies of each exchange at debug level, with the api-key header
        // value redacted so the key never appears in the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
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
        // Blocks until the response arrives; network failures surface here as IOException.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            // For a 404 with a non-empty body B the message becomes "Encountered HTTP status 404:
            // B"; with an empty body it ends after the code.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response type passed here is the empty string returned by getResponseType.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input port object is returned unchanged as the second output, matching the spec
        // order in configure.
        return new PortObject[] { responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Replaces the specific validation message with one generic prompt, whether the
            // identifier or the result format is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper that execute uses, so both produce the same output
        // columns.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

    /**
     * No checks run here; missing values are caught later by configure.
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
     * Constant empty string, passed to the response mapper by both configure and execute.
     */
    private String getResponseType() {
        return "";
    }
}
