/*
 * Sends one HTTP PUT to an ownership path built from the configured organization and project,
 * using the server URL and interceptors from the config input. The request body is the JSON from
 * the settings. A non-2xx status fails the node with the status code and response text. Otherwise
 * the selected response mapper turns the response into the output table, and the config input is
 * passed through. The framework must call loadValidatedSettingsFrom before configure and execute,
 * since both read the shared settings object.
 */
package com.bratavan.nodes.sentry.v0.operation.updateownershipconfigurationforaproject;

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

/** Node model of the "UpdateOwnershipConfigurationForAProject" node. */
class UpdateOwnershipConfigurationForAProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateOwnershipConfigurationForAProjectNodeModel.class);
    
	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
	 * other state.
	 */
	private final UpdateOwnershipConfigurationForAProjectNodeSettings nodeSettings = new UpdateOwnershipConfigurationForAProjectNodeSettings();

	/**
	 * Constructor for the node model.
	 */
    protected UpdateOwnershipConfigurationForAProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With the ports the factory declares there is one input, so the spec comes from it. The
        // zero-port branch falls back to ConfigPortObjectSpec.DEFAULT instead.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        
        // create path and map variables
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/ownership/";
        // Each placeholder is replaced by its encoded value. For example, organization "acme" and
        // project "web" give /api/0/projects/acme/web/ownership/, assuming encoding leaves plain
        // letters unchanged.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));

        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.projectIdOrSlug())));

        // create HTTP request
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        
		// The body text is sent as application/json exactly as stored; configure has already
		// checked it against the JSON schema.
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are added before the logging interceptor is
        // built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level through the node logger, with the
        // Authorization header value redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        
		requestBuilder.method("PUT", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive or the call fails with an IOException.
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For example, a 404 with body "{"detail":"x"}"
        // fails with "Encountered HTTP status 404: {"detail":"x"}", while an empty body leaves
        // just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper is chosen by the stored identifier and given the same empty response type
        // that configure uses, so the table matches the declared spec.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The config input is returned unchanged as the second output, so further nodes can chain
        // on the same connection.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific field named
        // by validateSettings is not shown here.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The output table spec comes from the mapper before execution, using the same response
        // type that execute passes in.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        
	    if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
	    }
	    
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
	
	/**
	 * Returns an empty string, which is passed to the mapper in both configure and execute.
	 */
	private String getResponseType(){
		return "";
	}

    /**
     * Nothing is kept on disk; the node's only persisted state is its settings.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are accepted without checks here; validation happens in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * There is nothing to clear, because execute keeps no results in fields.
     */
    @Override
    protected void reset() {
    }
}
