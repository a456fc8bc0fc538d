/*
 * Sends the fine-tuning events request when the node executes. It takes the server URL and client
 * interceptors from an optional input port, builds a GET URL for one job's events with optional
 * after and limit query parameters, sends it with OkHttp, and turns a successful reply into a
 * table through the selected response mapper. configure validates the settings and derives the
 * output spec from the same mapper and response type, so spec and table agree. When an input port
 * exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningevents;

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

@SuppressWarnings("restriction")
class ListFineTuningEventsNodeModel //
		extends NodeModel {

	/** Holds the logger for the node. */
	private static final NodeLogger LOGGER = //
			NodeLogger.getLogger(ListFineTuningEventsNodeModel.class);

	/**
	 * Instantiates a new node model.
	 *
	 * @param inPorts  port type of node's input ports
	 * @param outPorts port type of node's output ports
	 */
	protected ListFineTuningEventsNodeModel( //
			final PortType[] inPorts, //
			final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/** Stores the node settings model. */
	private final ListFineTuningEventsNodeSettings nodeSettings = //
			new ListFineTuningEventsNodeSettings();

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, //
			final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/fine_tuning/jobs/{fine_tuning_job_id}/events";
		path = path.replace("{fine_tuning_job_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fineTuningJobId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse((serverUrl + path)).newBuilder();
		// A query parameter is added only when its flag is set, so a value that is disabled stays
		// in the settings but is not sent.
		if (nodeSettings.afterEnabled()) {
			urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		final HttpUrl url = urlBuilder.build();
		// The GET request carries no body, so null is passed to method below.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = //
				new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor, the logger sees each request as it goes over the
		// network; at BODY level it logs headers and bodies at debug level.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside the success range becomes an IOException with the code and, when
		// there is one, the body text. For example, a 404 with body {} gives "Encountered HTTP
		// status 404: {}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper reads the response using the same media type that was sent in the accept
		// header.
		final BufferedDataTable responseTable = nodeSettings //
				.getResponseMapper().getTable(exec, response, getResponseType());
		// The number of outputs follows the number of inputs: the table alone, or the table plus
		// the unchanged input configuration object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) //
			throws InvalidSettingsException {
		// Any validation failure is replaced by a generic message asking the user to configure the
		// node, so the specific reason is not shown. The output specs follow the same port layout
		// as execute.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings //
				.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * The node keeps no state beyond its settings, so there is nothing to load here or to save in
	 * saveInternals.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, //
			final ExecutionMonitor exec) //
			throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveInternals(final File nodeInternDir, //
			final ExecutionMonitor exec) //
			throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Incoming settings are not checked here; configure checks them later through
	 * nodeSettings.validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) //
			throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) //
			throws InvalidSettingsException {
		// Values are taken as stored, with each absent key falling back to its default.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	/**
	 * Sent as the accept header and also passed to the mapper for both the spec and the table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
