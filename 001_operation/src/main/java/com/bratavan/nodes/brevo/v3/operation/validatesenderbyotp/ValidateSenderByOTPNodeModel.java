/*
 * Sends one HTTP PUT to the sender validation path, joined to the base URL from the incoming
 * config spec, and turns the response into a table through the configured ResponseMapper.
 * configure and execute read the same settings object, which loadValidatedSettingsFrom fills. They
 * ask that mapper with the same response type, so the spec announced at configure time matches the
 * executed table. The config input object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.validatesenderbyotp;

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
 * Sends PUT /senders/{senderId}/validate with the stored body, when enabled, and maps the response
 * to a table.
 */
class ValidateSenderByOTPNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(ValidateSenderByOTPNodeModel.class);

    private final ValidateSenderByOTPNodeSettings nodeSettings =
            new ValidateSenderByOTPNodeSettings();

    protected ValidateSenderByOTPNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // Without an input port a default config spec is used; the factory shown creates one input
        // port, so the else branch is the usual one.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build HTTP request

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/senders/{senderId}/validate";
        // The id's decimal text is path-encoded and substituted, so for id 42 the request goes to
        // the server URL followed by /senders/42/validate.
        path = path.replace("{senderId}", Utils.encodeUrlPathComponent(
                String.valueOf(nodeSettings.senderId())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp refuses a PUT without a body, so an empty body with no media type is sent when
        // the body checkbox is off. Otherwise the stored text is sent as application/json.
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        if (nodeSettings.bodyEnabled()) {
            requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        }

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level writes full request and response bodies to the debug log; the api-key header
        // value is hidden in that output.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);

        final Request request = requestBuilder.build();

        // perform request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the exchange completes; network failures surface as IOException and fail
        // the node.
        final Response response = call.execute();

        // Any status outside 2xx fails the node with an IOException holding the code and, when
        // present, the body text, e.g. "Encountered HTTP status 404: " followed by that text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response

        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any failure is replaced by a generic message asking the user to configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // Specs mirror the execute outputs: response table spec first, then the input config
            // spec passed through.
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        // validateSettings above accepts anything, so loadSettingsFrom fills missing keys with
        // defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Passed to both getSpec and getTable so configure and execute use the same response type.
     */
    private String getResponseType() {
        return "";
    }
}
