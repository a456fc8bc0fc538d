/*
 * Sends one HTTP GET to a path built from the configured email and turns the response into an
 * output table. configure validates the settings and predicts the table spec from the chosen
 * response mapper. execute takes the server URL and client interceptors from the incoming config
 * port spec, sends the request with OkHttp, and fails on any unsuccessful status. The input config
 * port object is passed through unchanged as the second output so later nodes can reuse it. A
 * single settings object, loaded by the settings hooks, is shared by configure and execute.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporateuserpermission;

import com.bratavan.nodes.brevo.v3.Utils;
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

class GetCorporateUserPermissionNodeModel
    extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCorporateUserPermissionNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read it, so both see the last
     * loaded values.
     */
    private final GetCorporateUserPermissionNodeSettings nodeSettings;

    protected GetCorporateUserPermissionNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetCorporateUserPermissionNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port a default spec is used and only the table is returned; the shown
        // factory creates one input, so the else branch applies there.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/corporate/user/{email}/permissions";
        // String.valueOf turns a null email into the text "null", but configure rejects a null or
        // empty email before execution can start.
        path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf((nodeSettings.email()))));

        // build url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // GET carries no body, and OkHttp's method() expects a null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {LOGGER.debug(message);});
        // Logs full requests and responses at debug level; redactHeader masks the api-key header
        // value in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor it sees the request as finally sent, including headers added by
        // the interceptors registered before it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept value is the same string later passed to the mapper, so the requested and
        // parsed media types agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Any status outside 200–299 becomes an IOException carrying the code and any body text,
        // for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by the result format reads the successful response into the output
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced with a generic prompt to configure the
            // node, and execution is blocked until validation passes.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Built from the same mapper and response type that execute uses, so the predicted spec
        // matches the produced table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * No state is kept between executions, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings without checks; missing values are caught later by configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings)
        throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
        throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed media type, used both for the accept header and for response mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
