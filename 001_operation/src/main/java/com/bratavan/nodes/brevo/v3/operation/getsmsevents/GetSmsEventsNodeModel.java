/*
 * Sends one GET request to the transactional SMS event statistics path under a server URL and
 * turns the JSON reply into a table. With an input port, the server URL and client interceptors
 * come from the config spec on that port; without one, a default spec supplies them. One query
 * parameter is added for each setting whose enabled flag is on. The framework fills the shared
 * settings object through loadValidatedSettingsFrom, and configure checks it before execute runs.
 * Both methods emit the response table first and, when an input port exists, pass the config input
 * through as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmsevents;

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

class GetSmsEventsNodeModel extends NodeModel {
	
	 /**
	  * Receives the HTTP wire log at debug level from the logging interceptor built in execute.
	  */
	 private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSmsEventsNodeModel.class);
	
	/**
	 * One settings instance shared by configure, execute and the save and load hooks, holding the
	 * values from the last load.
	 */
	private final GetSmsEventsNodeSettings nodeSettings;
	
	protected GetSmsEventsNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new GetSmsEventsNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast throws ClassCastException if the connected spec is not a
			// ConfigPortObjectSpec.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/transactionalSMS/statistics/events";
		// The path is joined to the server URL by plain string concatenation. HttpUrl.parse
		// returns null for an unparseable result, so newBuilder would then throw a
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// A parameter is sent only when its enabled flag is set; disabled ones are left out rather
		// than sent with their defaults. The order of these blocks fixes the order in the query
		// string.
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter(
					"limit",
					String.valueOf(nodeSettings.limit()));
		}
		
		if (nodeSettings.startDateEnabled()) {
			urlBuilder.addQueryParameter(
					"startDate",
					String.valueOf(nodeSettings.startDate()));
		}
		
		if (nodeSettings.endDateEnabled()) {
			urlBuilder.addQueryParameter(
					"endDate",
					String.valueOf(nodeSettings.endDate()));
		}
		
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter(
					"offset",
					String.valueOf(nodeSettings.offset()));
		}
		
		if (nodeSettings.daysEnabled()) {
			urlBuilder.addQueryParameter(
					"days",
					String.valueOf(nodeSettings.days()));
		}
		
		// String.valueOf turns a null string into "null", so an enabled but unset text setting is
		// sent as the literal text "null".
		if (nodeSettings.phoneNumberEnabled()) {
			urlBuilder.addQueryParameter(
					"phoneNumber",
					String.valueOf(nodeSettings.phoneNumber()));
		}
		
		if (nodeSettings.eventEnabled()) {
			urlBuilder.addQueryParameter(
					"event",
					String.valueOf(nodeSettings.event()));
		}
		
		if (nodeSettings.tagsEnabled()) {
			urlBuilder.addQueryParameter(
					"tags",
					String.valueOf(nodeSettings.tags()));
		}
		
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter(
					"sort",
					String.valueOf(nodeSettings.sort()));
		}
		
		final HttpUrl url = urlBuilder.build();
		// A GET carries no body, and OkHttp rejects a non-null body for GET, so null is passed to
		// method below.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are registered first. Logging is added as a network
		// interceptor, so it records the request as it goes on the wire, with the api-key header
		// value masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same type that is later handed to the mapper, so request and
		// parsing agree.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		
		// For example, a 404 with a JSON body gives "Encountered HTTP status 404: " followed by
		// that body. An empty body leaves only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// The mapper chosen by the result format setting reads the successful response into a
		// BufferedDataTable.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
        } else {
        	return new PortObject[] {responseTable, inObjects[0]};
        }
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message, so the specific reason is
			// not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}	
		// The output table spec comes from the same mapper and response type that execute uses, so
		// configure and execute produce matching specs.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());						
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}
	
	@Override
	protected void loadInternals(final File nodeInternDir,
			final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// this node only has settings, no internals
	}

	@Override
	protected void saveInternals(final File nodeInternDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		// this node only has settings, no internals
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// validation of settings is not done here but in configure()
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

	@Override
	protected void reset() {
		// no internal state to reset
	}

	private String getResponseType() {
		return "application/json";
	}
}
