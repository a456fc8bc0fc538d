/*
 * Sends a GET request for SMTP statistics reports and turns the response into a data table. The
 * base URL and extra HTTP client interceptors come from the configuration port spec. Query
 * parameters are added only for the settings whose enable flag is set. The table spec in configure
 * and the table in execute both come from the same settings-selected mapper with the same response
 * type, so the two must agree. Settings reach the model only through loadValidatedSettingsFrom
 * before configure or execute runs.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtpreport;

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

/**
 * Node model that calls the GET /smtp/statistics/reports endpoint.
 */
class GetSmtpReportNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSmtpReportNodeModel.class);

    /**
     * Holds the settings last loaded by loadValidatedSettingsFrom; configure, execute and
     * saveSettingsTo all read this one instance.
     */
    private final GetSmtpReportNodeSettings nodeSettings = new GetSmtpReportNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected GetSmtpReportNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, a default configuration supplies the URL; otherwise the spec of the
        // first input object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/smtp/statistics/reports";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Parameters are added in this order and percent-encoded by the builder. For example,
        // limit 10 and offset 0 enabled, with all other flags off, gives ?limit=10&offset=0.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.startDateEnabled()) {
            urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        }
        if (nodeSettings.endDateEnabled()) {
            urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        }
        if (nodeSettings.daysEnabled()) {
            urlBuilder.addQueryParameter("days", String.valueOf(nodeSettings.days()));
        }
        if (nodeSettings.tagEnabled()) {
            urlBuilder.addQueryParameter("tag", String.valueOf(nodeSettings.tag()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so the request is built with null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added before the logging interceptor is
        // registered.
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);

        // log network calls, without credential headers
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Body-level logging at debug level prints full headers and bodies. As a network
        // interceptor, it sees headers added by earlier interceptors, so the redaction also covers
        // credentials those interceptors insert.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        loggingInterceptor.redactHeader("Authorization");
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = okHttpClientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same type from getResponseType, so the
        // body is parsed as the type that was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure throws an IOException, which fails
        // the node.
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node with the code and any body text, for
        // example "Encountered HTTP status 400: " followed by the server's error body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseMessage = response.body().string();
            if (responseMessage != null && !responseMessage.isEmpty()) {
                message += ": " + responseMessage;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The input configuration object is passed on unchanged as the second output, so later
        // request nodes can reuse the same connection settings.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The original validation message is replaced by a generic prompt, so an unconfigured
            // node shows a single clear instruction.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // This spec is computed before any request is made and must match the table that execute
        // builds with the same mapper and response type.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so settings load here without checks; invalid values
        // surface later, when configure calls validateSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // One fixed media type is used both for the accept header and for choosing how the mapper
        // reads the response.
        return "application/json";
    }
}
