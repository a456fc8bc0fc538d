/*
 * Runs the node by issuing one GET request for a user's meal plan templates and turning the JSON
 * reply into a data table. configure validates the stored settings and derives the output spec
 * from the chosen response mapper. execute builds the URL from the config port's server URL, the
 * encoded username path segment and the hash query parameter. It sends the request through an
 * OkHttp client that carries the config port's interceptors and maps the reply with the same
 * mapper. Settings arrive through loadValidatedSettingsFrom, so they must be loaded before
 * configure or execute can succeed.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplates;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class GetMealPlanTemplatesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMealPlanTemplatesNodeModel.class);

	private final GetMealPlanTemplatesNodeSettings nodeSettings = new GetMealPlanTemplatesNodeSettings();

	protected GetMealPlanTemplatesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the built-in default config is used; otherwise the server URL and
		// interceptors come from the incoming config spec.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/mealplanner/{username}/templates";
		// String.valueOf would turn a null username into the text "null", but configure's
		// validation rejects null or empty values beforehand.
		path = path.replace("{username}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.username())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		urlBuilder.addQueryParameter("hash", String.valueOf(this.nodeSettings.hash()));
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Body-level logging goes to the debug log with the x-api-key header and the hash query
		// parameter masked, so neither value appears in log output.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		loggingInterceptor.redactQueryParams("hash");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// A GET carries no body, hence the null request body.
		requestBuilder.method("GET", requestBody);

		// The accept header and the mapper both use getResponseType, so the requested and parsed
		// media types always agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Any non-2xx status becomes an IOException that fails the node. Its message carries the
		// status code and, when present, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// Output order matches the factory: the table first, then the input config object passed
		// through unchanged.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced with one generic message, so the specific missing
			// field is not named here.
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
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
		return "application/json";
	}
}
