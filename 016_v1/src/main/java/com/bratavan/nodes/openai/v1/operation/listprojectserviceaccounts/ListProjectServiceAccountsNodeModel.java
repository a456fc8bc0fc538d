/*
 * Sends one GET request that lists a project's service accounts and turns the response into an
 * output table. Connection details come from the first input port's config spec, or from a default
 * spec when the node has no input; in that case the input object is also passed through as a
 * second output. The URL is the spec's base URL plus the encoded project id, with only those query
 * parameters whose enabled flag is set. configure validates and reports the mapper's spec, and
 * execute returns the same port layout with the real table.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectserviceaccounts;

import com.bratavan.nodes.openai.v1.Utils;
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
 * The Model of the OpenAI ListProjectServiceAccounts node.
 */
class ListProjectServiceAccountsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListProjectServiceAccountsNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final ListProjectServiceAccountsNodeSettings nodeSettings;

    protected ListProjectServiceAccountsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ListProjectServiceAccountsNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // With zero inputs the default spec is used; otherwise the first input object must carry a
        // ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/organization/projects/{project_id}/service_accounts";
        // The id is passed through Utils.encodeUrlPathComponent before it replaces the
        // placeholder, so it is inserted as path text.
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));

        // build the URL with the enabled query parameters
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on a GET request, so null is passed to method below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's own interceptors go on first as application interceptors. The logging
        // interceptor below is a network interceptor, so it sees any headers they add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full bodies at debug level through the node logger. The
        // Authorization header's value is masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocking call throws IOException on connection failures, and the exception
        // propagates out of execute.
        Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and body text, for example
        // "Encountered HTTP status 404: " followed by the server's body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response into a table, using the same media type sent in the accept
        // header.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Returns the same number and order of outputs as configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific message from validateSettings is replaced by a generic one, so the user
            // sees only that configuration is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do here
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do here
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Any settings are accepted. Missing keys get defaults on load, and a missing project id is
     * reported by configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do here
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do here
    }

    /**
     * This one value serves as the accept header and is also passed to the mapper for both spec
     * and table, so they always agree.
     */
    private String getResponseType() {
        return "application/json";
    }
}
