/*
 * Executes the send-report call. It reads the server URL and client interceptors from the config
 * port spec, POSTs the configured JSON body to the campaign's sendReport path, and turns the
 * response into a table through the mapper chosen in the settings. configure validates the
 * settings and derives the output spec from that same mapper, so the spec and the executed table
 * share one source. Settings reach execute through loadValidatedSettingsFrom, which fills the
 * shared settings instance. The incoming config object is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.brevo.v3.operation.sendreport;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of SendReport.
 */
class SendReportNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SendReportNodeModel.class);   
	/**
	 * Holds the settings used by configure and execute; loadValidatedSettingsFrom overwrites its
	 * values in place.
	 */
	private final SendReportNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected SendReportNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new SendReportNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The spec, not the port object itself, carries the server URL and the interceptors
            // added to the HTTP client.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/emailCampaigns/{campaignId}/sendReport";
// The id is encoded as a path segment before substitution; for campaign id 42, the path becomes
// /emailCampaigns/42/sendReport.
path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        // The URL is the server URL and the path joined by plain concatenation, and no query
        // parameters are added.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
// The body text is sent as it is, with content type application/json; it is not parsed or
// validated here.
requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level through the node logger.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Masks the value of the api-key header in those log lines.
		loggingInterceptor.redactHeader("api-key");
        // Added as a network interceptor so that it sees each request after the application
        // interceptors from the config spec have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; network errors surface as IOException and fail the node.
        Response response = call.execute();

        // Any status outside 200–299 fails execution, with a non-empty body appended; for example,
        // a 404 with body {"message":"x"} yields "Encountered HTTP status 404: {"message":"x"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

		// Only successful responses reach the mapper, which reads the response into the output
		// table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic prompt to configure the node, so the
        // specific message is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper that execute uses, which keeps the configured and
        // executed outputs consistent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper()
        	.getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to defaults instead of throwing.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	private String getResponseType() {
		return "";
	}
    
}
