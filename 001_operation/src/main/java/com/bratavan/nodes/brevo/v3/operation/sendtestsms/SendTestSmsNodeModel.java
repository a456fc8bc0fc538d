/*
 * Sends a single HTTP POST to /smsCampaigns/{campaignId}/sendTest on the server URL taken from the
 * incoming config spec, with the configured JSON body. Settings arrive through
 * loadValidatedSettingsFrom into a SendTestSmsNodeSettings instance that configure and execute
 * only read. configure checks them and derives the output table spec from the selected response
 * mapper. execute builds an OkHttp client with the spec's interceptors plus a debug logger, runs
 * the call, and turns the response into a table through the same mapper. The incoming config
 * object is passed through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestsms;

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

class SendTestSmsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendTestSmsNodeModel.class);
    private final SendTestSmsNodeSettings nodeSettings;

    protected SendTestSmsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new SendTestSmsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Uses ConfigPortObjectSpec.DEFAULT when the node has no inputs; otherwise the first
        // input's spec supplies the URL and the interceptors.
        if( getNrInPorts( ) == 0 ) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smsCampaigns/{campaignId}/sendTest";
        // The id is converted to text and path-encoded before substitution; for example, campaign
        // id 42 yields /smsCampaigns/42/sendTest appended to the server URL.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        {
            requestBody = RequestBody.create(new byte[0], null);
            // The stored body string is sent exactly as entered, with content type
            // application/json.
            requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        }
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are registered on the builder before the logging interceptor is
        // attached as a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs headers and full request and response bodies at debug level; the api-key
        // header value is replaced in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // For a non-success status the response body is read into the exception message, e.g.
        // "Encountered HTTP status 404: {...}"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen in settings reads the successful response and builds the first output
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message asking the user to configure the
        // node, and the original detail is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type that execute passes to getTable, so the announced
        // spec and the produced table come from one source.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }

    @Override
    protected void reset() {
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    private String getResponseType() { return ""; }
}
