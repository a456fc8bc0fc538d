/*
 * Fetches one run step over HTTP and turns the reply into a data table. The base URL and
 * interceptors come from the optional config input port, or from ConfigPortObjectSpec.DEFAULT when
 * the node has no inputs. execute fills the three ids into the path, adds include[] query
 * parameters only when the switch is on, and sends a GET that asks for JSON. A non-success status
 * raises an IOException. With an input port, the config object is passed through as a second
 * output; configure mirrors this in the output specs.
 */
package com.bratavan.nodes.openai.v1.operation.getrunstep;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
 * This is the model implementation of the node.
 */
class GetRunStepNodeModel extends NodeModel {

	/** Node logger for this class. */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRunStepNodeModel.class);

	/** Instance holding the node settings. */
	private final GetRunStepNodeSettings nodeSettings = new GetRunStepNodeSettings();

	/**
	 * Constructor for the node model.
	 *
	 * @param inPorts The input port types.
	 * @param outPorts The output port types.
	 */
	protected GetRunStepNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// The number of input ports alone decides whether a config port exists. The same check
		// shapes the outputs below.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		var path = "/threads/{thread_id}/runs/{run_id}/steps/{step_id}";
		// Each id is encoded as a single path segment. For example, thread "t1", run "r2" and step
		// "s3" give "/threads/t1/runs/r2/steps/s3", which is appended to the server URL.
		path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
		path = path.replace("{run_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.runId())));
		path = path.replace("{step_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.stepId())));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.includeEnabled()) {
			// Each list value becomes its own repeated "include[]" parameter. Two values yield two
			// parameters with the same name.
			Arrays.stream(nodeSettings.include()).forEach(value -> urlBuilder.addQueryParameter("include[]", value));
		}

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		var loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		// BODY level writes headers and full bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, so it logs the request as actually sent, after the
		// interceptors from the config spec.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// GET carries no body, hence the null request body.
		requestBuilder.method("GET", requestBody);

		// The accept type is the same string passed to the mapper, so the two cannot disagree.
		requestBuilder.header("accept", getResponseType());
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		Response response = call.execute();
		// Any non-2xx status fails the node. The body text is appended when present, e.g.
		// "Encountered HTTP status 404: …".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any specific validation message is replaced by one generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to do.
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to do.
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// Nothing to do.
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings load without checks because validateSettings is empty; they are checked in
		// configure instead.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Nothing to do.
	}

	private String getResponseType() {
		return "application/json";
	}

}
