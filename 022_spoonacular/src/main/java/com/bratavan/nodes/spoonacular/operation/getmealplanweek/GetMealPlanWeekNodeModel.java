/*
 * Sends one GET request to the week meal-plan endpoint and turns the reply into a data table. The
 * server address comes from the incoming config port spec. Username and start date are encoded
 * into the path, and the hash is sent as a query parameter. configure only validates the settings
 * and derives the output spec from the selected ResponseMapper, with no network call. execute
 * builds the URL and the client, fails with an IOException on a non-success status, and returns
 * the table followed by the untouched config object.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplanweek;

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

class GetMealPlanWeekNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMealPlanWeekNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom; configure and execute both read it.
	 */
	private final GetMealPlanWeekNodeSettings nodeSettings;

	protected GetMealPlanWeekNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new GetMealPlanWeekNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
		final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default config spec is used; otherwise the spec of the first
		// input object supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// Create URL
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/mealplanner/{username}/week/{start-date}";



		// Placeholders are replaced as literal text after encoding. For example, username alice
		// gives /mealplanner/alice/week/{start-date} before the date is filled in. String.valueOf
		// turns a null setting into the text "null".
		path = path.replace("{username}", 
			Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));

		path = path.replace("{start-date}", 
			Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.startDate())));


		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Added through the URL builder, so OkHttp percent-encodes the hash value in the query
		// string.
		urlBuilder.addQueryParameter("hash", String.valueOf((nodeSettings.hash())));


		final HttpUrl url = urlBuilder.build();

		// Create body
		final RequestBody requestBody = null;

		// Create client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Setup respective interceptors, ...
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Setup logging interceptor to forward HTTP protocol to node logger
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		// BODY level logs headers and bodies at debug. The x-api-key header and the hash query
		// value are masked in that log. As a network interceptor it sees each request after the
		// interceptors from the config spec have been applied.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		loggingInterceptor.redactQueryParams("hash");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		// Create request
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// GET is paired with a null body, which OkHttp requires for this method.
		requestBuilder.method("GET", requestBody);
		// The same media type is passed to the mapper, so the accept header and the table parsing
		// agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// For a non-success status the error includes the code and any body text, for example
		// "Encountered HTTP status 404: <body>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Chooses the mapper by its stored identifier; the mapper reads the response into a table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper()
			.getTable(exec, response, getResponseType());

		// Output order matches the factory's out ports: the table, then the input config object
		// passed on unchanged.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
		throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific missing field
		// is not shown here.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}		

		// Output spec comes from the mapper alone, so downstream nodes can be configured before
		// any request is made.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());	

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override	
	protected void loadInternals(final File internDir,
		final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File internDir,
		final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
		throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Fixed JSON media type, shared by the accept header, the table spec and the table conversion.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
