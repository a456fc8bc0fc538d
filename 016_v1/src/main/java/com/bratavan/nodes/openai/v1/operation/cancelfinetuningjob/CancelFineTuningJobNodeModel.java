/*
 * Cancels a fine-tuning job: execute sends an empty-bodied POST to the server URL plus
 * /fine_tuning/jobs/{id}/cancel and maps the JSON reply to a table through the mapper chosen in
 * settings. Connection data comes from the first input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. configure and execute share the port
 * rule: the response output comes first, followed by the config input passed through when one
 * exists. loadValidatedSettingsFrom fills the settings that both methods read.
 */
package com.bratavan.nodes.openai.v1.operation.cancelfinetuningjob;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CancelFineTuningJobNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CancelFineTuningJobNodeModel.class);

    private final CancelFineTuningJobNodeSettings nodeSettings;

    protected CancelFineTuningJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new CancelFineTuningJobNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // No input ports means the defaults apply. Otherwise port 0 is cast to
        // ConfigPortObjectSpec, and any other spec type throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/fine_tuning/jobs/{fine_tuning_job_id}/cancel";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder,
        // giving /fine_tuning/jobs/<encoded id>/cancel. A null id turns into the text "null"
        // through String.valueOf.
        path = path.replace("{fine_tuning_job_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fineTuningJobId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // An empty body with no media type satisfies OkHttp's rule that a POST must carry a body.
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Writes request and response headers and bodies to the debug log with the Authorization
        // value redacted. It is added as a network interceptor after the config spec's
        // interceptors are added to the builder.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Requests JSON, the same type string the mapper later receives to parse the reply.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A status outside 200–299 throws. For example, a 400 with body {"error":…} gives
        // "Encountered HTTP status 400: {"error":…}"; an empty body gives the status alone.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the response table, then the config input object,
        // unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Swaps any specific validation message for a single generic one, so the node reports that
        // it is unconfigured rather than which value is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so it matches
        // the produced table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Empty, so loading accepts any stored settings; required values are enforced only in
     * configure and in the dialog.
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

    private String getResponseType() {
        return "application/json";
    }
}
