/*
 * Calls the revoke-user endpoint with an HTTP DELETE to the server URL plus
 * "/corporate/user/revoke/" and the path-encoded email. The server URL and extra client
 * interceptors come from the configuration input. A debug-logging interceptor hides the api-key
 * header. A non-success status becomes an IOException carrying the status and body. A successful
 * response is turned into a table by the chosen ResponseMapper, and the input configuration is
 * passed through. configure validates the settings and derives the output spec from the same
 * mapper, so spec and result agree.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecorporateuserrevokeemail;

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
 * This is the model implementation of DeleteCorporateUserRevokeEmail.
 * Revoke User from Organization
 */
class DeleteCorporateUserRevokeEmailNodeModel extends NodeModel {
    private final static NodeLogger LOGGER = NodeLogger.getLogger(DeleteCorporateUserRevokeEmailNodeModel.class);

    private final DeleteCorporateUserRevokeEmailNodeSettings nodeSettings;

    /**
     * New model.
     */
    protected DeleteCorporateUserRevokeEmailNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        nodeSettings = new DeleteCorporateUserRevokeEmailNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // The configuration travels as the input port's spec; DEFAULT is used only when the node
        // has no input port.
        ConfigPortObjectSpec config;
        if (getNrInPorts() == 0) {
            config = ConfigPortObjectSpec.DEFAULT;
        } else {
            config = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var serverUrl = config.getUrl();

        var path = "/corporate/user/revoke/{email}";
        // String.valueOf would turn a null email into the text "null"; configure's validation
        // rejects a null or empty email before execution.
        path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();
        // DELETE is sent without a body, which OkHttp accepts for this method.
        RequestBody requestBody = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors go in first; logging is added afterwards as a network
        // interceptor, so it sees the request as it goes on the wire.
        config.addInterceptors(clientBuilder);

        // logging
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers too, so redacting api-key keeps that header's value out of the
        // debug log.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        var response = call.execute();
        // isSuccessful is true only for status codes 200 to 299.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The error body is read fully and added to the message only when it is non-empty,
            // e.g. "Encountered HTTP status 404: {...}".
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper turns the response into a table for the response type given by
        // getResponseType.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input port object is returned unchanged as the second output so later nodes can
            // reuse the same configuration.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper and response type as execute, so the table's spec matches the spec
        // announced here.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void reset() {
        // nothing to do here
    }

    private String getResponseType() {
        return "";
    }
}
