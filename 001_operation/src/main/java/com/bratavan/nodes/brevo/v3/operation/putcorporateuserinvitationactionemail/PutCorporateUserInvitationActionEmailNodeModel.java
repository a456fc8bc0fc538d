/*
 * Sends a single HTTP PUT with an empty body to /corporate/user/invitation/{action}/{email}, then
 * turns the response into a table using the selected response mapper. configure validates the
 * settings and derives the output table spec from the mapper without contacting the server.
 * execute takes the server URL and interceptors from the incoming config spec, builds an OkHttp
 * client with debug logging and fails on a non-success status. It passes the config object through
 * as the second output. The settings object is filled by loadValidatedSettingsFrom and read by
 * configure and execute.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporateuserinvitationactionemail;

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

class PutCorporateUserInvitationActionEmailNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(PutCorporateUserInvitationActionEmailNodeModel.class);
    private final PutCorporateUserInvitationActionEmailNodeSettings nodeSettings;

    protected PutCorporateUserInvitationActionEmailNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new PutCorporateUserInvitationActionEmailNodeSettings();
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
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL. Otherwise the URL and the
        // client interceptors come from the upstream config spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/corporate/user/invitation/{action}/{email}";
        // Each placeholder is replaced with a value passed through Utils.encodeUrlPathComponent,
        // so the raw text is not spliced into the path. String.valueOf turns a null value into
        // "null".
        path = path.replace("{action}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.action())));
        path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));

        // The server URL and path are joined as plain text, so the result must be an absolute http
        // or https URL for HttpUrl.parse to accept it.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp requires a body for PUT. A zero-byte body with a null media type meets that rule
        // without setting a Content-Type.
        final RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This is added as a network interceptor, so it logs the request as actually sent. BODY
        // level logs headers and bodies at debug level, with the api-key header value hidden.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The same media type from getResponseType goes into the accept header and into the
        // mapper, so parsing matches what was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call on the execution thread and returns once the response headers
        // arrive.
        final Response response = call.execute();

        // For any non-2xx status the body is read and added to the message. For example, a 404
        // with body "x" gives "Encountered HTTP status 404: x". An empty body gives only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The output array must match the port count, so when an input exists, the same config
        // object is passed on unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, and the specific field
        // message is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * This accepts any settings. Missing keys are later filled with defaults in loadSettingsFrom.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    /**
     * A single fixed media type is used for the accept header, the response spec and table
     * building.
     */
    private String getResponseType() {
        return "application/json";
    }
}
