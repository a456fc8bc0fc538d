/*
 * Sends one HTTP DELETE for the configured campaign id and turns the response into a data table.
 * configure validates the settings and predicts the output specs. execute takes the server URL and
 * interceptors from the input configuration spec, builds an OkHttp client, issues the request and
 * fails on any non-2xx status. The settings object is filled only through
 * loadValidatedSettingsFrom, so configure and execute both see the values last applied, and the
 * configuration port is passed through to the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteemailcampaign;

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

/**
 * This is the model implementation of Delete Email Campaign.
 * Delete an email campaign
 */
class DeleteEmailCampaignNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteEmailCampaignNodeModel.class);

	private final DeleteEmailCampaignNodeSettings nodeSettings = new DeleteEmailCampaignNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected DeleteEmailCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
    
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;

        // Without an input port, a default configuration spec supplies the server URL and
        // interceptors.
        if (this.getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;

        } else {
        	configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build request
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/emailCampaigns/{campaignId}";
        // path params
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        // HttpUrl.parse returns null for a malformed URL, so a bad server URL surfaces here as a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;

        // build client with the configured interceptors
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the configuration spec add its interceptors before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs full headers and bodies at debug level, and the api-key header is masked
        // so the key is not written to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
		// As a network interceptor, it sees the request as finally sent, after the application
		// interceptors have run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The request sends no body, and OkHttp accepts a null body for DELETE.
        requestBuilder.method("DELETE", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
		// isSuccessful is true only for codes 200 to 299. Otherwise the body text is read once and
		// appended, for example "Encountered HTTP status 404:" followed by the server's error
		// body, and execution fails.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

        // The mapper chosen by the result-format identifier reads the response and builds the
        // output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };

        } else {
        	// The input configuration object is forwarded as the second output so downstream nodes
        	// can reuse the same connection.
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        try {
        	nodeSettings.validateSettings();
        
        } catch (InvalidSettingsException e) {
        	// Any specific validation message is replaced by a generic prompt to configure the
        	// node.
        	throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper lookup as in execute, so configure and execute agree
        // on which mapper shapes the table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };

        } else {
        	// The second output spec is the input configuration spec passed through.
        	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        
    	// Missing keys fall back to defaults inside loadSettingsFrom, so no stored setting is
    	// mandatory here.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() { }

	private String getResponseType() {
		return "";
	}
}
