/*
 * Runs the node by sending one GET request for a glossary's entries and turning the response into
 * a table. configure validates the settings and asks the selected response mapper for the output
 * spec without contacting the server. execute builds the URL from the connection spec and the
 * glossary ID, adds the connection's interceptors and a debug logger, and sends the request
 * synchronously. It then hands a successful response to the same mapper. When the node has an
 * input port, that port's object or spec is passed through as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossaryentries;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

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

class GetGlossaryEntriesNodeModel extends NodeModel {

    private final static NodeLogger LOGGER =
            NodeLogger.getLogger(GetGlossaryEntriesNodeModel.class);

    private final GetGlossaryEntriesNodeSettings nodeSettings =
            new GetGlossaryEntriesNodeSettings();

    protected GetGlossaryEntriesNodeModel(PortType[] inPorts, PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {

        // With no input port, the built-in default connection is used. Otherwise the first input's
        // spec supplies the base URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec =
                this.getNrInPorts() == 0
                        ? ConfigPortObjectSpec.DEFAULT
                        : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/v2/glossaries/{glossary_id}/entries";
        // The glossary ID is encoded before it replaces the placeholder; for example, ID abc gives
        // /v2/glossaries/abc/entries, which is appended to the server URL. String.valueOf turns a
        // null ID into the text "null".
        path = path.replace(
                "{glossary_id}",
                Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.glossaryId())));

        // HttpUrl.parse returns null for a malformed URL, so a bad server URL fails here with a
        // NullPointerException.
        HttpUrl.Builder b = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = b.build();
        // GET carries no body; OkHttp's method() rejects a non-null body for GET.
        RequestBody body = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, headers and bodies go to the debug log. As a network interceptor, it sees
        // the request as sent on the wire, including headers that OkHttp adds itself.
        HttpLoggingInterceptor logging =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);

        // Request.Builder.header replaces any earlier header of the same name, ignoring case. When
        // the option is enabled, the configured Accept value therefore overrides this default
        // rather than adding a second header.
        requestBuilder.header("accept", getResponseType());
        if (this.nodeSettings.acceptEnabled()) {
            requestBuilder.header("Accept", String.valueOf(this.nodeSettings.accept()));
        }

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the server answers, and I/O failures propagate to the framework
        // unchanged.
        Response response = call.execute();
        // Any status outside 2xx fails the node, with the error body appended; for example, a 404
        // with body X gives "Encountered HTTP status 404: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String errMsg = response.body().string();
            if (errMsg != null && !errMsg.isEmpty()) {
                message += ": " + errMsg;
            }
            throw new IOException(message);
        }

        // The same response type is passed to the mapper here and in configure, so the executed
        // table matches the spec announced earlier.
        BufferedDataTable responseTable =
                this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        return this.getNrInPorts() == 0
                ? new PortObject[] { responseTable }
                : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // The specific validation message is replaced by a general one, so a missing glossary ID
        // or result format appears as an unconfigured node.
        try {
            this.nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec =
                this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        return this.getNrInPorts() == 0
                ? new PortObjectSpec[] { responseSpec }
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void saveSettingsTo(NodeSettingsWO settings) {

        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {

        // Missing keys fall back to the defaults held in the settings object.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * This fixed media type is used for the default accept header and is passed to the mapper in
     * both configure and execute.
     */
    private String getResponseType() {
        return "text/tab-separated-values";
    }
}
