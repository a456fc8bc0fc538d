/*
 * Sends a POST with the configured JSON body to the project path under a configuration's server
 * URL, and turns the reply into a table through the selected response mapper. Without an input
 * port the node uses the built-in default configuration. With one, the configuration comes from
 * the first input and is also passed through unchanged as a second output. configure and execute
 * follow the same port layout, and settings reach the model only through
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.modifyproject;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class ModifyProjectNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ModifyProjectNodeModel.class);

    protected ModifyProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    private final ModifyProjectNodeSettings nodeSettings = new ModifyProjectNodeSettings();

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

		String path = "/organization/projects/{project_id}";
		// Utils.encodeUrlPathComponent encodes the id before it replaces the placeholder. The path
		// is then joined to the server URL by string concatenation, so for server URL S the
		// request goes to S followed by /organization/projects/ and the encoded id.
		path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor, the logger sees the request as it is sent, after any
        // application interceptors have run. Level BODY logs headers and full bodies through
        // LOGGER.debug.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY );
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // Asks for the same media type that getTable and getSpec are told to expect.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network IOException propagates and fails the node.
        Response response = call.execute();

        // isSuccessful means a status from 200 to 299. Otherwise the node fails: a 404 with body
        // text T gives "Encountered HTTP status 404: T", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // MAPPERS entry.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by one generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper and response type that execute passes to getTable.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        }
        return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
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

    /**
     * Single media type used for the accept header and for both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
