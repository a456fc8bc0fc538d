/*
 * Sends one GET request to the unique-requests info endpoint on the server named by the incoming
 * configuration port and turns the response into a table. The server URL and the client
 * interceptors come from the configuration spec, and the optional `endpoint` query parameter comes
 * from the node settings. `configure` derives the output table spec from the selected response
 * mapper without any network access, and `execute` later fills a table of that shape. When there
 * is an input port, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquetotalrequests;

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

// Stirling PDF REST API: GET /api/v1/info/requests/unique
class GetUniqueTotalRequestsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUniqueTotalRequestsNodeModel.class);

    private final GetUniqueTotalRequestsNodeSettings nodeSettings = new GetUniqueTotalRequestsNodeSettings();

    protected GetUniqueTotalRequestsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default configuration is used; the factory always creates one
        // input, so the spec normally comes from the port object.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/v1/info/requests/unique";

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.endpointEnabled()) {
            // The parameter is added only when the checkbox flag is set, and `addQueryParameter`
            // encodes the value; for example endpoint "foo" gives "?endpoint=foo".
            urlBuilder.addQueryParameter("endpoint", String.valueOf(nodeSettings.endpoint()));
        }

        HttpUrl url = urlBuilder.build();

        // The body stays null because OkHttp does not allow a request body with GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added as application interceptors. The logger
        // below is a network interceptor, so it sees the headers those interceptors add and can
        // redact X-API-KEY.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocking call runs on the execution thread, and the response is read completely
        // before any table is built.
        Response response = call.execute();

        // For a non-2xx status the response body is added to the message; for example a 404 with
        // body "x" gives "Encountered HTTP status 404: x", and the IOException fails the node.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response; the same response type is passed here and in `configure`
        // so the table matches the spec announced earlier.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced with one generic message, so the specific message
            // is not shown.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is computed from settings alone, so a mapper lookup failure shows up here
        // before any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * The node has no response-format setting, so every call gets the same fixed accept value.
     */
    private String getResponseType() {
        // this node does not have any settings for response formats
        return "*/*";
    }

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
     * Nothing is checked when settings are loaded; the check on the result format happens in
     * `configure`.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * The model keeps no state between runs, so a reset has nothing to clear.
     */
    @Override
    protected void reset() {
    }
}
