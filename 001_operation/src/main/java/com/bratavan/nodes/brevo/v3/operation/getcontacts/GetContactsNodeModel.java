/*
 * Runs the contacts query. At execution it turns the enabled settings into query parameters on the
 * "/contacts" path of the URL from the input config spec, sends one GET request asking for JSON,
 * and passes the response to the selected ResponseMapper to build the output table. configure asks
 * the same mapper for the table spec, and both use getResponseType so the two agree. The config
 * input is passed through unchanged as the second output. Settings live in one
 * GetContactsNodeSettings instance, filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetContactsNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetContactsNodeModel.class);

    private final GetContactsNodeSettings nodeSettings = new GetContactsNodeSettings();

    protected GetContactsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // port inputs
        final ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // server url
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/contacts";

        // The spec's URL with "/contacts" appended is parsed into a builder. addQueryParameter
        // percent-encodes each value added below.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // parameters
        if (this.nodeSettings.limitEnabled()) {
            // A parameter is added only when its checkbox was on. For example, limit enabled at
            // 50, offset enabled at 100 and everything else off gives
            // .../contacts?limit=50&offset=100.
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        if (this.nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
        }
        if (this.nodeSettings.modifiedSinceEnabled()) {
            urlBuilder.addQueryParameter("modifiedSince", String.valueOf(this.nodeSettings.modifiedSince()));
        }
        if (this.nodeSettings.createdSinceEnabled()) {
            urlBuilder.addQueryParameter("createdSince", String.valueOf(this.nodeSettings.createdSince()));
        }
        if (this.nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(this.nodeSettings.sort()));
        }
        if (this.nodeSettings.segmentIdEnabled()) {
            urlBuilder.addQueryParameter("segmentId", String.valueOf(this.nodeSettings.segmentId()));
        }
        if (this.nodeSettings.listIdsEnabled()) {
            // Repeats the same key once per value, so values 3 and 7 give listIds=3&listIds=7. An
            // empty array adds nothing.
            Arrays.stream(this.nodeSettings.listIds()).forEach(value -> urlBuilder.addQueryParameter("listIds", value));
        }
        if (this.nodeSettings.filterEnabled()) {
            urlBuilder.addQueryParameter("filter", String.valueOf(this.nodeSettings.filter()));
        }

        // final url
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on a GET request, so the body stays null.
        final RequestBody requestBody = null;

        // OkHttp client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors before the logging one, so whatever it
        // installs applies to every request from this client.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and bodies to the debug log. The api-key header value is
        // redacted, and as a network interceptor it logs the request as it goes out on the wire.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        // set URL in request
        requestBuilder.url(url);

        // send request
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header uses getResponseType, the same type passed to the mapper below.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // receive response
        exec.setProgress("Receiving response");
        // Blocks until a response arrives. Network failures throw IOException here, while any HTTP
        // status, errors included, returns normally.
        final Response response = call.execute();

        // error case
        if (!response.isSuccessful()) {
            // Any status outside 200–299 fails execution. A non-empty body is appended, e.g.
            // "Encountered HTTP status 400: {...}".
            String message = "Encountered HTTP status " + response.code();
            final String errorMessage = response.body().string();
            if (errorMessage != null && !errorMessage.isEmpty()) {
                message += ": " + errorMessage;
            }
            throw new IOException(message);
        }

        // create BufferedDataTable via response mapper
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
                .getTable(exec, response, this.getResponseType());

        // output
        if (this.getNrInPorts() == 0) {
            // The array length follows the input port count, matching the specs that configure
            // returns.
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // check for valid settings
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Replaces the detailed validation message with a generic prompt, so an unconfigured
            // node always shows this text.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // get output spec from response mapper
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        // output spec
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no state beyond its settings, so there is nothing to load here or to save
     * below.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings. They are loaded unchecked and only validated in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached between executions, so there is nothing to clear.
     */
    @Override
    protected void reset() {}

    /**
     * This node only supports JSON responses.
     *
     * @return Media type of the expected response
     */
    private String getResponseType() {
        return "application/json";
    }

}
