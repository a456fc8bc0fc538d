/*
 * Sends one POST request asking the API to send a report for an SMS campaign and turns the
 * response into a table. configure validates the settings and declares the output specs. execute
 * reads the server URL and client interceptors from the incoming configuration, builds the URL
 * from the campaign id, posts the JSON body and hands a successful response to the chosen
 * ResponseMapper. The configuration input is forwarded unchanged as the second output. Settings
 * live in nodeSettings, filled by loadValidatedSettingsFrom and written by saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmsreport;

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

class SendSmsReportNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SendSmsReportNodeModel.class);
	private final SendSmsReportNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected SendSmsReportNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new SendSmsReportNodeSettings();
	}


	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration is used and only the table is returned;
		// with one, its spec supplies the URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		// String.valueOf turns the int into decimal text, e.g. 42 into "42". That text is encoded,
		// substituted for {campaignId}, and the path is appended directly to the server URL.
		String path = "/smsCampaigns/{campaignId}/sendReport";
		path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		{
			// The body text is sent with a JSON media type and is not checked against any schema
			// here.
			requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		}

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        	message -> LOGGER.debug(message));
        // The logger is added as a network interceptor at BODY level, so full requests and
        // responses go to the debug log as they pass over the connection.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocking call on the executing thread; connection failures surface here as IOException.
		Response response = call.execute();
		// Any status outside 200 to 299 fails the node with the code, plus the response text when
		// there is any, e.g. "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException( message );
		}

		// Only successful responses reach the mapper. getResponseType returns the same empty
		// string here and in configure, so the table and the declared spec come from the same
		// inputs.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] {
			responseTable, inObjects[0]
		};
	}


	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, and the original detail is
		// dropped.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] {
			responseSpec, inSpecs[0]
		};
	}

	@Override
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// validateSettings above checks nothing, so loaded values are checked only when configure
		// calls validateSettings on nodeSettings.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
	private String getResponseType() {
		return "";
	}
}
