/*
 * Builds and sends one GET request for code interpreter session usage, then turns the response
 * into a KNIME output table. execute reads the server URL and client interceptors from the
 * optional config input. It adds a query parameter for start_time and for each optional setting
 * whose enabled flag is on, logs the exchange at debug level, and throws on any non-success
 * status. The settings object is the shared state: configure validates it and asks its response
 * mapper for the output spec, and execute asks the same mapper for the table. When a config input
 * exists, it is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.usagecodeinterpretersessions;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class UsageCodeInterpreterSessionsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageCodeInterpreterSessionsNodeModel.class);

    /**
     * One settings instance lives as long as the node model. loadValidatedSettingsFrom fills it
     * and saveSettingsTo writes it out, so execute and configure always see the last loaded
     * values.
     */
    private final UsageCodeInterpreterSessionsNodeSettings nodeSettings = new UsageCodeInterpreterSessionsNodeSettings();

    protected UsageCodeInterpreterSessionsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Without input ports the node uses ConfigPortObjectSpec.DEFAULT. Otherwise the first
        // input's spec must be a ConfigPortObjectSpec, or the cast throws ClassCastException.
        ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // Create request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/organization/usage/code_interpreter_sessions";
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
        // and the newBuilder call then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // start_time is always sent, even at its default of 0. The other parameters depend on
        // their enabled flags.
        urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
        if (nodeSettings.endTimeEnabled()) {
            urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
        }
        if (nodeSettings.bucketWidthEnabled()) {
            urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
        }
        if (nodeSettings.projectIdsEnabled()) {
            // Each array element becomes its own repeated parameter. For example, ["a","b"] yields
            // project_ids=a&project_ids=b.
            Arrays.stream(nodeSettings.projectIds()).forEach(value -> urlBuilder.addQueryParameter("project_ids", value));
        }
        if (nodeSettings.groupByEnabled()) {
            Arrays.stream(nodeSettings.groupBy()).forEach(value -> urlBuilder.addQueryParameter("group_by", value));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        HttpUrl url = urlBuilder.build();

        // Prepare request body
        RequestBody requestBody = null;

        // Fill request header
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go onto the builder before the logging interceptor is
        // added, so both end up on the same client.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full bodies. Redacting Authorization keeps the credential
        // value out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes over the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody must stay null here.
        requestBuilder.method("GET", requestBody);
        // The same media type goes to the response mapper below, so the Accept header and the
        // parsing agree.
        requestBuilder.header("accept", this.getResponseType());

        Request request = requestBuilder.build();

        // Execute request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the server answers. On success the open Response is handed to the
        // mapper.
        Response response = call.execute();

        if (! response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read, and it is appended to the exception message only when
            // it is non-empty.
            String body = response.body().string();
            if (body != null && ! body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        // The mapper is chosen by the resultFormat setting, the same one configure used for the
        // spec.
        final BufferedDataTable table = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The output order, table first and then the passed-through config, must match the spec
        // array returned by configure.
        return this.getNrInPorts() == 0 ? new PortObject[] { table } : new PortObject[] { table, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the original detail
            // does not reach the user.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec spec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        // The spec comes from the mapper without contacting the server.
        return this.getNrInPorts() == 0 ? new PortObjectSpec[] { spec } : new PortObjectSpec[] { spec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException  {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are accepted without checks when loaded. They are checked later in configure
     * through nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // no validation here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * This is the single media type used both for the Accept header and for choosing how the
     * mapper reads the response.
     */
    private String getResponseType()
    {
        return "application/json";
    }
}
