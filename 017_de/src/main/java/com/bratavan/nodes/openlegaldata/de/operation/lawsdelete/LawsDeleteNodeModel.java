/*
 * Sends an HTTP DELETE for one law, chosen by the configured id, to a server URL taken from a
 * config spec, and turns the response into a table. Both configure and execute branch on the
 * number of input ports. With no input port, a default config is used and only the table is
 * output. With one input port, its spec supplies the URL and interceptors, and the input is passed
 * through as a second output. Options live in a LawsDeleteNodeSettings that
 * loadValidatedSettingsFrom fills and saveSettingsTo writes out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsdelete;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class LawsDeleteNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsDeleteNodeModel.class);

    private final LawsDeleteNodeSettings nodeSettings;

    protected LawsDeleteNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        nodeSettings = new LawsDeleteNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            // zero input ports
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // one optional or required input port
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/laws/{id}/";
        // For example, an id of 42 yields "/laws/42/", because the value is path-encoded before it
        // replaces the placeholder.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
            
        // The server URL and the path are joined by plain concatenation, and HttpUrl.parse returns
        // null for a string it cannot parse, so a malformed server URL stops execution here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // The DELETE request carries no body.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first, and the logging interceptor is added
        // after them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs each request and response, bodies included, at debug level. As a network
        // interceptor it sees headers added before sending, and redactHeader masks the
        // Authorization value in those log lines.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives, and a network failure surfaces as an IOException from
        // this call.
        Response response = call.execute();

        // Any status outside 200 to 299 fails the node. For example, status 404 with body "not
        // found" gives the message "Encountered HTTP status 404: not found", while an empty body
        // leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Building the table is left to the mapper chosen by the stored result format.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order must match what configure returns: the response table first, then the
        // forwarded input.
        if (getNrInPorts() == 0) {
            // return result only
            return new PortObject[] { responseTable };
        } else {
            // forward input port object
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // configure and execute build the response table from the same mapper, so the spec
        // declared here and the table produced there come from one source.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            // return result only
            return new PortObjectSpec[] { responseSpec };
        } else {
            // forward input port object
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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
    }

    private String getResponseType() {
        return "";
    }
    
}
