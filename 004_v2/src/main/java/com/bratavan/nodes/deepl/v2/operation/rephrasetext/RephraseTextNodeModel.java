/*
 * Runs the rephrase operation as one HTTP POST and turns the JSON reply into a table. configure
 * validates the settings and derives the output spec from the selected response mapper. execute
 * takes the server URL and client interceptors from the optional config input, form-encodes the
 * texts and any enabled options, sends the request and hands the response to the same mapper. When
 * a config port is present, its object is passed through as a second output after the response
 * table, in both configure and execute.
 */
package com.bratavan.nodes.deepl.v2.operation.rephrasetext;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;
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

class RephraseTextNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RephraseTextNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
     * other state between runs.
     */
    private final RephraseTextNodeSettings nodeSettings = new RephraseTextNodeSettings();

    protected RephraseTextNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // With no input ports the default config is used; otherwise the first input supplies the
        // server URL and the interceptors added to the client below.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/v2/write/rephrase";
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here before any request is built.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Each text becomes its own repeated text field, in array order; for example, texts Hi and
        // Yo with tone friendly enabled give text=Hi&text=Yo&tone=friendly.
        Arrays.stream(nodeSettings.text()).forEach(value -> bodyBuilder.add("text", String.valueOf(value)));
        // Options are sent only when their checkbox was ticked, so a disabled option is left out
        // entirely rather than sent with its stored value.
        if (nodeSettings.targetLangEnabled()) {
            bodyBuilder.add("target_lang", String.valueOf(nodeSettings.targetLang()));
        }
        if (nodeSettings.writingStyleEnabled()) {
            bodyBuilder.add("writing_style", String.valueOf(nodeSettings.writingStyle()));
        }
        if (nodeSettings.toneEnabled()) {
            bodyBuilder.add("tone", String.valueOf(nodeSettings.tone()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors first; the logging interceptor is then added
        // as a network interceptor, so it sees the request as it goes on the wire, after those
        // interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs the headers and the full request and response bodies, including the
        // submitted texts, at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept value comes from getResponseType, the same type later passed to the mapper,
        // so the requested format and the parser agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; the progress messages set above are the only feedback
        // while it waits.
        final Response response = call.execute();
        // For a non-2xx status, the body is read and appended so the server's error text shows in
        // the node failure, e.g. "Encountered HTTP status 403: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat builds the table; configure took the spec from the
        // same mapper and response type, so the spec and the table match.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // The specific validation message is replaced by a general prompt to configure the
            // node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the mapper alone, without contacting the server, so it is known
        // before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // There are no internals to be loaded.
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // There are no internals to save.
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are accepted here without checks; the checks run later, in configure,
     * through nodeSettings.validateSettings.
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

        // There are no internals to be reset.
    }

    /**
     * Fixed to JSON; the accept header, the output spec and the table all use it, so they stay on
     * the same format.
     */
    private String getResponseType() {
        return "application/json";
    }
}
