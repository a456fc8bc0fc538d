/*
 * Runs a KNIME node that fetches organization cost data with one HTTP GET and turns the reply into
 * a table. configure checks the settings and derives the output spec. execute builds the query
 * from the same settings object, sends it through an OkHttp client prepared by the input config
 * spec, and hands the response to the selected response mapper. Both methods emit the same port
 * layout: the table alone when the node has no input port, otherwise the table followed by the
 * unchanged input.
 */
package com.bratavan.nodes.openai.v1.operation.usagecosts;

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

class UsageCostsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageCostsNodeModel.class);

    /**
     * Single settings instance read by configure and execute; loadValidatedSettingsFrom overwrites
     * its fields and saveSettingsTo persists them, so both methods run against whatever was last
     * loaded.
     */
    private final UsageCostsNodeSettings nodeSettings = new UsageCostsNodeSettings();

    protected UsageCostsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // retrieve config
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default config supplies the server URL and
        // interceptors; with one, the first input's spec must be a ConfigPortObjectSpec or the
        // cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // build url
        final String path = "/organization/costs";
        // start_time is always sent, and each later parameter only when its enabled flag is set;
        // with default values and only the limit enabled, the query becomes ?start_time=0&limit=7.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
        if (nodeSettings.endTimeEnabled()) {
            urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
        }
        if (nodeSettings.bucketWidthEnabled()) {
            urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
        }
        if (nodeSettings.projectIdsEnabled()) {
            // Every array element becomes its own repeated parameter, e.g. {"a","b"} yields
            // project_ids=a&project_ids=b.
            Arrays.stream(nodeSettings.projectIds()) //
                    .forEach(value -> urlBuilder.addQueryParameter("project_ids", value));
        }
        if (nodeSettings.groupByEnabled()) {
            Arrays.stream(nodeSettings.groupBy()) //
                    .forEach(value -> urlBuilder.addQueryParameter("group_by", value));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }

        final HttpUrl url = urlBuilder.build();

        // build request body
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec attaches its interceptors to the builder before build(), because the
        // built client fixes its interceptor list.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // logging interceptor for developer information only
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs each request and response as exchanged on the wire,
        // bodies included, at debug level, with the Authorization header value redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // requestBody stays null because OkHttp rejects a non-null body for GET with
        // IllegalArgumentException.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // throw exception if, e.g., 404 occurs
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; its text is appended to the status so the thrown
            // message carries the server's detail, e.g. "Encountered HTTP status 404: {...}".
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // get result and create the output table
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // This port layout must match the one returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // check if settings are available
        try {
            // Any validation failure is replaced by a generic message, so the specific reason from
            // validateSettings does not reach the user.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // define spec of the output table
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts all input; loadValidatedSettingsFrom then fills any absent key with its default.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // do nothing here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * Fixed to JSON; used as the accept header in execute and passed to the mapper in both
     * configure and execute, keeping the requested format and the parsing in step.
     */
    private String getResponseType() {
        return "application/json";
    }
}
