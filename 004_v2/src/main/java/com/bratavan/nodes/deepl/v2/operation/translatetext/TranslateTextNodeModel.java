/*
 * Calls a text translation web API's /v2/translate endpoint as a node, posting the configured
 * settings as a form and turning the response into an output table. The shared settings object
 * feeds configure, which validates it and predicts the output spec, and execute, which builds the
 * form, sends one synchronous POST and hands the response to the settings' mapper. An optional
 * config input supplies the server URL and client interceptors and is passed through unchanged as
 * a second output; without that port a default config is used.
 */
package com.bratavan.nodes.deepl.v2.operation.translatetext;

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

class TranslateTextNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TranslateTextNodeModel.class);

    private final TranslateTextNodeSettings nodeSettings = new TranslateTextNodeSettings();

    protected TranslateTextNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The number of input ports fixes the layout: with none there is no input object to read,
        // so the default config stands in, and only port 0 is ever read.
        var configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : ((ConfigPortObjectSpec) inObjects[0].getSpec());

        var path = "/v2/translate";

        var serverUrl = configPortObjectSpec.getUrl();
        // The config's URL must parse as an http or https URL, since the path is simply appended
        // to it before building.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        var requestBody = RequestBody.create(new byte[0], null);

        {
            var bodyBuilder = new FormBody.Builder();
            // Each element of the text setting becomes its own repeated "text" field, so several
            // texts go in one request; for texts {"Hallo","Welt"} and target "EN" the form is
            // text=Hallo&text=Welt&target_lang=EN.
            Arrays.stream(nodeSettings.text()).forEach((v) -> bodyBuilder.add("text", String.valueOf(v)));
            // Optional parameters are added only when their enabled flag is set, while target_lang
            // is always sent.
            if (nodeSettings.sourceLangEnabled()) {
                bodyBuilder.add("source_lang", String.valueOf(nodeSettings.sourceLang()));
            }
            bodyBuilder.add("target_lang", String.valueOf(nodeSettings.targetLang()));
            if (nodeSettings.contextEnabled()) {
                bodyBuilder.add("context", String.valueOf(nodeSettings.context()));
            }
            if (nodeSettings.showBilledCharactersEnabled()) {
                bodyBuilder.add("show_billed_characters", String.valueOf(nodeSettings.showBilledCharacters()));
            }
            if (nodeSettings.splitSentencesEnabled()) {
                bodyBuilder.add("split_sentences", String.valueOf(nodeSettings.splitSentences()));
            }
            if (nodeSettings.preserveFormattingEnabled()) {
                bodyBuilder.add("preserve_formatting", String.valueOf(nodeSettings.preserveFormatting()));
            }
            if (nodeSettings.formalityEnabled()) {
                bodyBuilder.add("formality", String.valueOf(nodeSettings.formality()));
            }
            if (nodeSettings.modelTypeEnabled()) {
                bodyBuilder.add("model_type", String.valueOf(nodeSettings.modelType()));
            }
            if (nodeSettings.glossaryIdEnabled()) {
                bodyBuilder.add("glossary_id", String.valueOf(nodeSettings.glossaryId()));
            }
            if (nodeSettings.tagHandlingEnabled()) {
                bodyBuilder.add("tag_handling", String.valueOf(nodeSettings.tagHandling()));
            }
            if (nodeSettings.outlineDetectionEnabled()) {
                bodyBuilder.add("outline_detection", String.valueOf(nodeSettings.outlineDetection()));
            }
            if (nodeSettings.nonSplittingTagsEnabled()) {
                bodyBuilder.add("non_splitting_tags", String.valueOf(nodeSettings.nonSplittingTags()));
            }
            if (nodeSettings.splittingTagsEnabled()) {
                bodyBuilder.add("splitting_tags", String.valueOf(nodeSettings.splittingTags()));
            }
            if (nodeSettings.ignoreTagsEnabled()) {
                bodyBuilder.add("ignore_tags", String.valueOf(nodeSettings.ignoreTags()));
            }
            requestBody = bodyBuilder.build();
        }

        var clientBuilder = new OkHttpClient().newBuilder();

        // Config interceptors are registered first, so they apply before the logging interceptor
        // added below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var httpLoggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes full request and response bodies, including the texts, to the debug
        // log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        httpLoggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The same response type is used by configure for the spec and below for the table, so
        // they stay consistent.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();

        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // The call blocks until the server answers; progress messages are the only feedback
        // meanwhile.
        var response = call.execute();

        // Any non-2xx status fails the node with the status code and, when present, the server's
        // error body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        var responseTable = nodeSettings.getResponseMapper().getTable(
                exec, response, getResponseType()
        );
        // Output order mirrors configure: the response table first, then the untouched config
        // input if one exists.
        return getNrInPorts() == 0
                ? new PortObject[]{ responseTable }
                : new PortObject[]{ responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic prompt, so the specific reason is
            // not shown.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0
                ? new PortObjectSpec[]{ responseSpec }
                : new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * Sent as the accept header and given to the mapper for both spec and table creation.
     */
    private String getResponseType() {
        return "application/json";
    }
}
