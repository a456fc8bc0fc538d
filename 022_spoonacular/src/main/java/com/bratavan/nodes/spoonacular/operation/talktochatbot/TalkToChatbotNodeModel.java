/*
 * Sends one GET request to the /food/converse endpoint of the server named by the incoming
 * configuration. The dialog's text, and the context id when enabled, go along as query parameters.
 * configure validates the settings and derives the output table spec from the chosen response
 * mapper. execute builds an OkHttp client with the port's interceptors plus debug logging, sends
 * the request, and hands a successful response to the same mapper to build the table. One
 * TalkToChatbotNodeSettings instance is shared by configure, execute and the settings load and
 * save methods.
 */
package com.bratavan.nodes.spoonacular.operation.talktochatbot;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class TalkToChatbotNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TalkToChatbotNodeModel.class);

    private final TalkToChatbotNodeSettings nodeSettings = new TalkToChatbotNodeSettings();

    protected TalkToChatbotNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the first input's spec
        // supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/converse";
        // If the concatenated string is not a valid http or https URL, HttpUrl.parse returns null
        // and newBuilder fails with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("text", String.valueOf(nodeSettings.text()));
        // Example: text "pasta" with the box ticked and id "abc" gives ?text=pasta&contextId=abc,
        // with values percent-encoded by the builder; unticked, only text is sent even if an id
        // was typed.
        if (nodeSettings.contextIdEnabled()) {
            urlBuilder.addQueryParameter("contextId", String.valueOf(nodeSettings.contextId()));
        }
        final HttpUrl url = urlBuilder.build();

        // Client
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config port are added as application interceptors; the logging one
        // below is a network interceptor, so it sees the request after they have altered it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level also prints headers, so the API key header is masked in the debug log.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp requires a GET request to carry no body, hence the null body.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // Response
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // On a failed status the body is read and appended, e.g. "Encountered HTTP status 401:
            // <body>", so the node error shows the server's explanation.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // The input configuration object is forwarded unchanged as the second output.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced with a generic prompt that does not say which
            // field is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper without any request, so downstream nodes can be
        // configured before the server is called.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
