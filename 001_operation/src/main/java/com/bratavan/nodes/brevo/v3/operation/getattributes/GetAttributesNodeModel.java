/*
 * Sends one GET request to the contacts attributes endpoint and turns the JSON reply into a data
 * table. The server base URL and any client interceptors come from the input config port spec, or
 * from ConfigPortObjectSpec.DEFAULT when the node has no input port. configure and execute ask the
 * settings' response mapper for the same response type, so the table spec announced before
 * execution matches the table produced. The input config object is passed through as the second
 * output for later nodes to reuse.
 */
package com.bratavan.nodes.brevo.v3.operation.getattributes;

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

class GetAttributesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAttributesNodeModel.class);

    /**
     * Holds only the result format; loadValidatedSettingsFrom fills it and configure and execute
     * read it.
     */
    private final GetAttributesNodeSettings nodeSettings = new GetAttributesNodeSettings();

    protected GetAttributesNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used, and the outputs returned below
        // shrink to the table alone.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/contacts/attributes";

        // The fixed path is appended to the base URL as text; HttpUrl.parse returns null when the
        // combined string is not a valid http or https URL, so the base must be well formed.
        final HttpUrl httpUrl = HttpUrl //
                .parse(serverUrl + path) //
                .newBuilder() //
                .build();

        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        final var requestBody = (RequestBody) null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors on this builder before the client is built.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level, with the api-key header value
        // redacted from the log output.
        final HttpLoggingInterceptor loggingInterceptor = //
                new HttpLoggingInterceptor((s) -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same type is later passed to the mapper, keeping the accept header and the table
        // conversion in step.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 200 to 299 becomes an IOException carrying the code and, when
        // non-empty, the body text, for example "Encountered HTTP status 404: " followed by that
        // body.
        if (!response.isSuccessful()) {
            var errorMessage = "Encountered HTTP status " + response.code();
            final var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMessage += ": " + errorBody;
            }
            throw new IOException(errorMessage);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper() //
                .getTable(exec, response, getResponseType());

        // Output order matches the factory's ports: the table first, then the unchanged input
        // config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any settings error is replaced by one generic message asking the user to configure the
        // node; the original detail is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper() //
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * The node keeps no internal state beyond its settings, so nothing is read here or written in
     * saveInternals.
     */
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

    /**
     * Incoming settings are accepted without checks here; the result-format check runs later in
     * configure.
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

    /**
     * Fixed to JSON and used both as the accept header and as the type handed to the mapper in
     * configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
