/*
 * Sends one HTTP DELETE to the contacts path on the server URL taken from the input configuration
 * spec, with the configured identifier placed in the path. The OkHttp client gets interceptors
 * from the configuration spec plus a debug logging interceptor. A non-success status becomes an
 * IOException that carries the status code and body. A success is turned into a table by the
 * ResponseMapper chosen in the settings. configure validates the settings and predicts the output
 * specs in the same order that execute returns, passing the input through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecontact;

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
 * This is the model implementation of DeleteContact.
 * Delete a contact.
 *
 */
class DeleteContactNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteContactNodeModel.class);

    private final DeleteContactNodeSettings nodeSettings = new DeleteContactNodeSettings();

    protected DeleteContactNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec is used; otherwise the spec of input
        // 0 is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/contacts/{identifier}";
        // String.valueOf turns a null identifier into the text null, so it becomes /contacts/null.
        // The value is passed through Utils.encodeUrlPathComponent before it replaces the
        // placeholder.
        path = path.replace("{identifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.identifier())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // DELETE is sent without a body, which OkHttp accepts for this method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Debug network layers
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug level, and redactHeader keeps the api-key
        // header value out of those logs.
        loggingInterceptor.redactHeader("api-key");
        // Added as a network interceptor, it logs the request as actually sent, including headers
        // added by the interceptors from the configuration spec.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message, for example "Encountered HTTP status
            // 404: {...}".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // getResponseType supplies an empty string here and in configure, so both ask the mapper
        // about the same response type.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input configuration object is forwarded unchanged so downstream nodes can reuse
            // the same connection settings.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the original detail is
            // not shown.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The mapper provides the table spec up front, so downstream nodes see the output columns
        // before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    private String getResponseType() {
        return "";
    }

    /**
     * The node keeps no internal state beyond its settings, so there is nothing to load or save
     * here.
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }
    
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so incoming settings are only validated later in configure.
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

    /**
     * execute keeps nothing between runs, so there is nothing to clear.
     */
    @Override
    protected void reset() {
    }
}
