/*
 * Sends a GET to the contacts folders endpoint and turns the JSON reply into a table. execute
 * takes the server URL and extra interceptors from the incoming configuration spec. It adds limit,
 * offset and optional sort query parameters from the settings, sends the request synchronously and
 * hands a successful response to the selected ResponseMapper. configure checks the settings and
 * asks the same mapper for the table spec ahead of execution.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolders;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class GetFoldersNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFoldersNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it holds the defaults
     * until settings are loaded.
     */
    private final GetFoldersNodeSettings nodeSettings = new GetFoldersNodeSettings();

    protected GetFoldersNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // VALUES

        final var configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // With no input port the default spec supplies the URL; otherwise the spec of the first
        // input is used.
        final var serverUrl = configPortObjectSpec.getUrl();

        final var path = "/contacts/folders";

        // URL

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Example: limit 10, offset 0 and sort disabled give serverUrl +
        // /contacts/folders?limit=10&offset=0; enabling sort with desc appends &sort=desc.
        urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        final var url = urlBuilder.build();

        // BODY

        RequestBody body = null;

        // CLIENT

        final var clientBuilder = new OkHttpClient().newBuilder();

        // The configuration spec registers its own interceptors on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level, with the api-key header value
        // redacted from the output.
        final var httpLoggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        final var client = clientBuilder.build();

        // REQUEST

        final var requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp requires a null body for GET, which is why body stays null.
        requestBuilder.method("GET", body);
        // The accept header and the mapper both use getResponseType, so the requested and parsed
        // formats match.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        // RESPONSE

        exec.setProgress("Receiving response");
        final var response = call.execute();
        // Any non-2xx status fails the node with an IOException carrying the status code and, when
        // present, the error body. For example, status 404 with an empty body gives "Encountered
        // HTTP status 404".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The input configuration object is passed through unchanged as the second output so later
        // nodes can reuse it.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by a generic one asking the user to configure the
        // node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException ignore) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the settings, not on the input spec, so it is known before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
