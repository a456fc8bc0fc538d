/*
 * Sends one POST request to the external-issues endpoint under a sentry-app-installations path and
 * turns the JSON reply into a KNIME table. execute takes the server URL and request interceptors
 * from the incoming configuration spec, puts the uuid into the endpoint path, and posts the body
 * from the settings. It then hands a successful response to the mapper chosen in the settings.
 * configure checks the settings and reports that mapper's table spec without contacting the
 * server. The incoming configuration object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.createanexternalissue;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of CreateAnExternalIssue.
 * The node allows you to create a new external issue link for the given Sentry Issue.
 *
 */
class CreateAnExternalIssueNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateAnExternalIssueNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final CreateAnExternalIssueNodeSettings nodeSettings;

    protected CreateAnExternalIssueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new CreateAnExternalIssueNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the built-in DEFAULT spec supplies the URL and interceptors;
		// otherwise the spec of the first input's object does.
		if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/sentry-app-installations/{uuid}/external-issues/";
		// The uuid goes through Utils.encodeUrlPathComponent before it replaces the {uuid}
		// placeholder. The server URL is joined by plain concatenation, so a base ending in
		// /sentry yields /sentry/api/0/sentry-app-installations/<uuid>/external-issues/.
		path = path.replace("{uuid}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.uuid())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body string from the settings is sent unchanged, labeled as application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first. The logging interceptor is registered
        // afterwards as a network interceptor, so it runs after them and logs the request as
        // actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// At BODY level, request and response headers and bodies are written to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header asks for the same JSON type that the mapper is later told to parse.
        requestBuilder.header("accept", getResponseType());
                
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Any status outside 200–299 becomes an IOException carrying the status code and, when the
        // server sent one, the response body; this fails the node.
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The selected mapper reads the response into the output table; with the default mapper
        // the reply's id, issueId, serviceType, displayName and webUrl become one row of five
        // string columns.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // Output count follows input count: the table alone, or the table plus the unchanged input
        // object.
        if (getNrInPorts() == 0) {
        	return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // check current node settings
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by a generic one asking the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the selected mapper, so it is known before any request
        // is made.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // Single media type used for both the accept header and the mapper's parsing.
        return "application/json";
    }
}
