/*
 * Asks the server for request counts with a GET request and turns the reply into a table. execute
 * takes the base URL and interceptors from the configuration input and optionally adds an endpoint
 * query parameter. It builds an OkHttp client with debug logging, sends the request and gives a
 * successful response to the mapper chosen by the result format. configure validates the settings
 * and derives the spec from the same mapper and response type. The configuration input is
 * forwarded unchanged as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.gettotalrequests;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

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

class GetTotalRequestsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTotalRequestsNodeModel.class);

    private final GetTotalRequestsNodeSettings nodeSettings = new GetTotalRequestsNodeSettings();

    protected GetTotalRequestsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the shared default configuration is used. The factory always creates
        // one input, so the cast branch is the usual path.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/info/requests";
        // If the joined string does not parse as an HTTP URL, HttpUrl.parse returns null and
        // newBuilder throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The endpoint is sent only when its checkbox was set, and addQueryParameter
        // percent-encodes it. For example, "merge" gives "…/api/v1/info/requests?endpoint=merge";
        // otherwise the URL carries no query.
        if (nodeSettings.endpointEnabled()) {
            urlBuilder.addQueryParameter("endpoint", String.valueOf(nodeSettings.endpoint()));
        }
        final HttpUrl url = urlBuilder.build();

        // GET requests must have a null body in OkHttp.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers and payloads at debug level, with the API key header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        final String method = "GET";
        requestBuilder.method(method, requestBody);

        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // On a non-2xx status, the body is read and appended when it is non-empty, for example
        // "Encountered HTTP status 400: bad endpoint", before an IOException fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type goes to the mapper, so the table matches the spec from configure.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is reported as one generic request to configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) { nodeSettings.saveSettingsTo(settings); }

    /**
     * No checks run here; loadValidatedSettingsFrom loads whatever is present.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() { }

    private String getResponseType() {
        // Shared by the Accept header, the mapper's table and its spec, so configure and execute
        // agree.
        return "*/*";
    }
}
