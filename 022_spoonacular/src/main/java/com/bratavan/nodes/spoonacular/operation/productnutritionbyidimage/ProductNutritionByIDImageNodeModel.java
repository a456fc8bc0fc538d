/*
 * Sends a GET request for a product's nutrition widget image and turns the response into a data
 * table. configure validates the settings and reports the mapper's table spec for the PNG type.
 * execute builds the URL from the config port's server URL and the stored id, sends the request
 * with an OkHttp client, rejects non-success statuses, and hands the response to the chosen
 * mapper. The same "image/png" value feeds the accept header and both mapper calls, and the
 * incoming config object or spec is passed on as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionbyidimage;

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

class ProductNutritionByIDImageNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ProductNutritionByIDImageNodeModel.class);

	private final ProductNutritionByIDImageNodeSettings nodeSettings = new ProductNutritionByIDImageNodeSettings();

	protected ProductNutritionByIDImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With the factory's single config input, this takes the else branch; the default spec
		// applies only to a node built with no input ports.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/food/products/{id}/nutritionWidget.png";
		// The id is encoded as one path segment before substitution, so for id 22347 the path
		// becomes /food/products/22347/nutritionWidget.png, which is then appended to the server
		// URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Interceptors from the config port are added first, then the logging interceptor at the
		// network level.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY-level logging writes headers and bodies to the debug log, so the x-api-key header
		// is redacted there.
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// A GET request carries no body, which is why requestBody stays null.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// On a failed call, the status and any body text form the message, for example
		// "Encountered HTTP status 404: ..."; the IOException then fails the execution.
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
		} else {
			// The output order matches the factory: the table first, then the unchanged config
			// input.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings are loaded here without a separate check; configure validates them before
		// execution.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	private String getResponseType() {

		return "image/png";
	}

}
