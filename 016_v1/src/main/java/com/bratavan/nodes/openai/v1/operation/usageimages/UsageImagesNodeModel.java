/*
 * Sends the configured image usage query as an HTTP GET to the organization usage endpoint and
 * turns the response into a KNIME table. The server URL and client interceptors come from the
 * config spec on input port 0, or from ConfigPortObjectSpec.DEFAULT when the node has no inputs.
 * configure and execute both take the table spec from the selected response mapper with the same
 * JSON response type. With an input port, both also pass the port's spec or object through as a
 * second output. Settings live in one UsageImagesNodeSettings instance that the framework fills
 * through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.usageimages;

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

class UsageImagesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageImagesNodeModel.class);

    private final UsageImagesNodeSettings nodeSettings = new UsageImagesNodeSettings();

    protected UsageImagesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Whenever input ports exist, port 0 is expected to carry a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec
                = (this.getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/organization/usage/images";
        // HttpUrl.parse returns null for a string it cannot parse, so getUrl must yield a complete
        // http or https base URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // start_time is always sent; every other parameter is sent only when its Enabled flag is
        // set.
        urlBuilder.addQueryParameter("start_time", String.valueOf(this.nodeSettings.startTime()));
        if (this.nodeSettings.endTimeEnabled()) {
            urlBuilder.addQueryParameter("end_time", String.valueOf(this.nodeSettings.endTime()));
        }
        if (this.nodeSettings.bucketWidthEnabled()) {
            urlBuilder.addQueryParameter("bucket_width", String.valueOf(this.nodeSettings.bucketWidth()));
        }
        if (this.nodeSettings.sourcesEnabled()) {
            // Multi-value parameters repeat the key once per element, e.g. sources a and b give
            // sources=a&sources=b. An enabled but empty array adds nothing.
            Arrays.stream(this.nodeSettings.sources()).forEach(v -> urlBuilder.addQueryParameter("sources", v));
        }
        if (this.nodeSettings.sizesEnabled()) {
            Arrays.stream(this.nodeSettings.sizes()).forEach(v -> urlBuilder.addQueryParameter("sizes", v));
        }
        if (this.nodeSettings.projectIdsEnabled()) {
            Arrays.stream(this.nodeSettings.projectIds()).forEach(v -> urlBuilder.addQueryParameter("project_ids", v));
        }
        if (this.nodeSettings.userIdsEnabled()) {
            Arrays.stream(this.nodeSettings.userIds()).forEach(v -> urlBuilder.addQueryParameter("user_ids", v));
        }
        if (this.nodeSettings.apiKeyIdsEnabled()) {
            Arrays.stream(this.nodeSettings.apiKeyIds()).forEach(v -> urlBuilder.addQueryParameter("api_key_ids", v));
        }
        if (this.nodeSettings.modelsEnabled()) {
            Arrays.stream(this.nodeSettings.models()).forEach(v -> urlBuilder.addQueryParameter("models", v));
        }
        if (this.nodeSettings.groupByEnabled()) {
            Arrays.stream(this.nodeSettings.groupBy()).forEach(v -> urlBuilder.addQueryParameter("group_by", v));
        }
        if (this.nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        if (this.nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(this.nodeSettings.page()));
        }
        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, and OkHttp rejects a non-null body for GET.
        RequestBody requestBody = null;

        final OkHttpClient client;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(v -> LOGGER.debug(v));
        // At BODY level the full request and response bodies are written to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The same response type is later handed to the mapper, so the accept header and the table
        // parsing agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status aborts execution. For example, a 401 with a JSON body becomes
        // "Encountered HTTP status 401: " followed by that body, and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Reached only on success; the mapper turns the response into the output table.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input config object is passed on unchanged as the second output, matching the spec
        // order in configure.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the original reason is
            // not shown to the user.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, which keeps the
        // predicted output consistent with the real table.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Replaces the held settings. validateSettings above accepts everything, so invalid values
        // are caught only in configure.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do here
    }

    /**
     * Fixed JSON type used for the accept header and for the mapper's spec and table alike.
     */
    private String getResponseType() {
        return "application/json";
    }
}
