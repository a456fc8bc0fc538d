/*
 * Runs the node: configure checks the stored settings and derives the output spec from the chosen
 * response mapper. execute sends one HTTP DELETE to the meal-planner item path on the server named
 * in the incoming configuration, then turns the response into a table. Settings enter through
 * loadValidatedSettingsFrom and leave through saveSettingsTo. Both delegate to one
 * DeleteFromMealPlanNodeSettings instance that configure and execute read. The incoming
 * configuration object is returned unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.deletefrommealplan;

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

/**
 * This is the model implementation of DeleteFromMealPlan.
 * Remove items from the meal plan.
 *
 */
class DeleteFromMealPlanNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteFromMealPlanNodeModel.class);
	
	private final DeleteFromMealPlanNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected DeleteFromMealPlanNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		
		this.nodeSettings = new DeleteFromMealPlanNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the built-in default configuration is used and only the table is
		// returned; otherwise the first input's spec supplies the server URL and the client
		// interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		
		// assemble URL
		String path = "/mealplanner/{username}/items/{id}";
		// Each placeholder is replaced by the setting passed through Utils.encodeUrlPathComponent;
		// String.valueOf turns a null id into the text null rather than failing.
		path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
		// query params
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The builder comes from parsing server URL plus path; HttpUrl.parse returns null for an
		// invalid URL, so a malformed server URL fails with NullPointerException before this line.
		urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));		
		
		final HttpUrl url = urlBuilder.build();
		
		// set up the body
		RequestBody requestBody = null;
		
		// set up the client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Configuration interceptors are added before the logging one, and a network interceptor
		// sees the request as sent, so the debug log reflects what those interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// add logging
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level writes the full URL, headers and bodies to the debug log. The hash in the
		// URL is redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The x-api-key header is masked in the debug log, alongside the hash query parameter.
		loggingInterceptor.redactHeader("x-api-key");
		loggingInterceptor.redactQueryParams("hash");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		
		// build request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// DELETE is sent with a null body, which OkHttp accepts for this method.
		requestBuilder.method("DELETE", requestBody);
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; connection failures propagate as IOException and fail
		// the node.
		final Response response = call.execute();
		
		// Any status outside 200 to 299 fails the node; the message holds the code and, when the
		// server sent text, the body, as in Encountered HTTP status 404 followed by a colon and
		// that text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);				
		}
    
		// The mapper reads the response into a table whose spec must agree with what configure
		// produced from the same mapper and response type.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
				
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
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The original message naming the missing field is replaced by this general one, so
			// the node only reports that it still needs configuring.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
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
		// fully validate the settings in configure
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Loads without checks because validateSettings accepts everything; incomplete settings
		// surface later, when configure runs.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// nothing to do
	}
	
	/**
	 * One constant feeds both the accept header and the mapper in configure and execute, so the
	 * announced spec and the produced table use the same media type.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
