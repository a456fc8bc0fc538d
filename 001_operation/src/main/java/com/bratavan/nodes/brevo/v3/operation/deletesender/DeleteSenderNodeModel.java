/*
 * Sends one HTTP DELETE to the sender path on the server named by the incoming configuration and
 * turns the response into a table. configure checks the settings and declares the output specs.
 * execute builds an OkHttp client with the configuration's interceptors plus a debug logger, sends
 * the request and hands a successful response to the selected response mapper. Both methods pass
 * the configuration port through as the second output. Settings live in one
 * DeleteSenderNodeSettings filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesender;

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

@SuppressWarnings("restriction")
class DeleteSenderNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteSenderNodeModel.class);

    /**
     * Holds the sender id and result format read by configure and execute; only
     * loadValidatedSettingsFrom changes it.
     */
    private final DeleteSenderNodeSettings nodeSettings = new DeleteSenderNodeSettings();

    protected DeleteSenderNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration supplies the server URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/senders/{senderId}";

        // The id is encoded before replacing the placeholder; for id 42 the path becomes
        // /senders/42, which is appended to the server URL as is.
        path = path.replace("{senderId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.senderId())));

        HttpUrl url = HttpUrl
                .parse(serverUrl + path)
                .newBuilder()
                .build();

        // DELETE is sent without a body.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Registered as a network interceptor, this logger writes full headers and bodies at debug
        // level, with the api-key header value hidden.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface as an IOException from
        // execute.
        Response response = call.execute();
        // Any status outside 200–299 fails the node. The message carries the status code and the
        // body if one is present, so a 404 with an empty body gives just "Encountered HTTP status
        // 404".
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // configure takes its spec from the same mapper's getSpec, so the declared table and the
        // produced table both come from one mapper.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The incoming configuration object is passed on unchanged so downstream nodes can
            // reuse it.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message that asks the user to open the
        // dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are checked in configure and when the dialog saves, not here.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to validate
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The same value is passed to getSpec and getTable, so configure and execute see one response
     * type.
     */
    private String getResponseType() {
		return "";
    }
}
