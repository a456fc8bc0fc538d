/*
 * Sends the list-project-users request: it builds a GET URL from the configured server URL, the
 * encoded project id and the optional limit and after query parameters, executes it with OkHttp
 * and turns the JSON response into a table through the selected ResponseMapper. Connection details
 * come from the config input port when there is one, otherwise from ConfigPortObjectSpec.DEFAULT.
 * configure and execute return ports in the same order: the response table first, then the config
 * port passed through when it exists.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectusers;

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

class ListProjectUsersNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListProjectUsersNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; separate from the
     * dialog's copy.
     */
    private final ListProjectUsersNodeSettings nodeSettings = new ListProjectUsersNodeSettings();

    protected ListProjectUsersNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The node works with zero or one input port; with one, port 0 must carry a
        // ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/organization/projects/{project_id}/users";
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
        
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each query parameter is sent only when its checkbox was ticked; with limit enabled at 20
        // and after disabled, the URL ends in /users?limit=20.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }
        HttpUrl url = urlBuilder.build();
        
        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message)
        );
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as sent, including headers added by
        // application interceptors, with bodies at debug level.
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
        Response response = call.execute();
        // A status outside 200–299 becomes an IOException carrying the code and any error body,
        // e.g. "Encountered HTTP status 404: ...", so the node fails instead of producing a table.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper builds the output table from the response, using the same mapper and response
        // type that configure used for the spec.
        BufferedDataTable responseTable = 
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific reason is
            // not shown at this point.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // Order must match execute: response table spec first, then the incoming config spec
            // unchanged.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * No data is kept between sessions, so there are no internals to load or save.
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

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Do nothing => No (internal) state that needs to be reset
    }

    /**
     * Used both as the Accept header and as the type given to the mapper for spec and table,
     * keeping the two consistent.
     */
    private String getResponseType() {
        return "application/json";
    }

}
