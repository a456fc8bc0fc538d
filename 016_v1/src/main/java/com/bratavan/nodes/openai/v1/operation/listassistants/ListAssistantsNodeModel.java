/*
 * Lists assistants with an HTTP GET to the configured base URL plus /assistants and turns the JSON
 * reply into a KNIME table. execute takes its connection settings from the first input port, or
 * from a default when the node has no input port. It adds only the query parameters whose flags
 * are enabled, sends the beta header and hands the response to the mapper selected in the
 * settings. configure validates the same settings and gets the output spec from that mapper, so
 * the configured and executed outputs stay in line. When an input port exists, its object is
 * passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.listassistants;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class ListAssistantsNodeModel extends NodeModel {

    /**
     * Receives the full HTTP trace from the logging interceptor, but only at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAssistantsNodeModel.class);

    /**
     * Single settings holder that configure, execute and settings persistence all read.
     * loadValidatedSettingsFrom overwrites its fields in place.
     */
    private final ListAssistantsNodeSettings nodeSettings = new ListAssistantsNodeSettings();

    /**
     * Port types are supplied by the caller, and getNrInPorts later tells the methods whether a
     * configuration port exists.
     */
    protected ListAssistantsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configSpec;
        // Without an input port, the shared default configuration supplies the base URL and
        // interceptors. Otherwise the first port's spec must be a ConfigPortObjectSpec, or the
        // cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }

        final String endpoint = "/assistants";
        // The endpoint is appended as a plain string. OkHttp's HttpUrl.parse returns null for an
        // unparsable URL, in which case newBuilder throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(configSpec.getUrl() + endpoint).newBuilder();
        // Each parameter is added only when its flag is set. For example, limit 20 and order desc
        // both enabled give …/assistants?limit=20&order=desc, and with no flags set the URL has no
        // query string.
        if (this.nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        if (this.nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(this.nodeSettings.order()));
        }
        if (this.nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(this.nodeSettings.after()));
        }
        if (this.nodeSettings.beforeEnabled()) {
            urlBuilder.addQueryParameter("before", String.valueOf(this.nodeSettings.before()));
        }
        final HttpUrl url = urlBuilder.build();

        // body
        RequestBody body = null;

        // initialize request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are registered first. Logging is added as a network
        // interceptor, so it sees the request as it is actually sent.
        configSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs all headers and bodies, and the Authorization header value is masked in
        // that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();

        // url
        requestBuilder.url(url);

        // method
        exec.setProgress("Sending request");
        // The body must stay null, because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", body);

        // headers
        requestBuilder.header("accept", this.getResponseType());
        // Sends the selected beta string, which is assistants=v2 unless changed.
        requestBuilder.header("OpenAI-Beta", String.valueOf(this.nodeSettings.openAIBeta()));

        // call
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // execute
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status fails the node with an IOException. The response text is appended
        // when present, so an empty body gives only "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                errorMessage += ": " + responseBody;
            }
            throw new IOException(errorMessage);
        }

        // The mapper named by the result-format setting builds the table, told the same media type
        // that was sent in the accept header.
        final BufferedDataTable table = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The output count follows the input count, and the configuration object is forwarded
        // unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[]{table};
        } else {
            return new PortObject[]{table, inData[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The specific reason from the settings is replaced by a generic prompt to configure
            // the node.
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses.
        final DataTableSpec spec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{spec};
        } else {
            return new PortObjectSpec[]{spec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings above performs no checks, so values load unchecked and are first
        // validated in configure.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The one media type is used for both the accept header and the response mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
