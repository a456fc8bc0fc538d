/*
 * Runs a GET request for a product's nutrition label PNG and turns the response into a table.
 * execute takes the server URL and client interceptors from the configuration port's spec, puts
 * the encoded product id into the path, and adds each boolean query parameter only when its
 * enabled flag is set. It then hands the successful response to the chosen ResponseMapper.
 * configure checks the settings and announces the mapper's table spec ahead of execution. Both
 * methods pass the configuration port through as the second output when an input port exists.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelimage;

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

class ProductNutritionLabelImageNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ProductNutritionLabelImageNodeModel.class);

	private final ProductNutritionLabelImageNodeSettings nodeSettings = new ProductNutritionLabelImageNodeSettings();

	protected ProductNutritionLabelImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port, the built-in default configuration spec supplies the server URL
		// and interceptors.
		if(getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/food/products/{id}/nutritionLabel.png";
		// The id is path-encoded before substitution so that its characters stay within one path
		// segment; for example, id 22347 gives /food/products/22347/nutritionLabel.png.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// A flag whose enabled box is clear is left out entirely rather than sent as false. For
		// example, setting only showZeroValuesEnabled with showZeroValues clear adds just
		// showZeroValues=false.
		if (nodeSettings.showOptionalNutrientsEnabled()) {
			urlBuilder.addQueryParameter("showOptionalNutrients", String.valueOf(nodeSettings.showOptionalNutrients()));
		}
		if (nodeSettings.showZeroValuesEnabled()) {
			urlBuilder.addQueryParameter("showZeroValues", String.valueOf(nodeSettings.showZeroValues()));
		}
		if (nodeSettings.showIngredientsEnabled()) {
			urlBuilder.addQueryParameter("showIngredients", String.valueOf(nodeSettings.showIngredients()));
		}
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The port's interceptors are added first. The logging interceptor then goes on as a
		// network interceptor, logging request and response bodies at debug level with x-api-key
		// masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET request carries no body, which is why requestBody stays null here.
		requestBuilder.method("GET", requestBody);
		// Asks for a PNG, matching the response type that is passed to the mapper below.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the code and,
		// when present, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input configuration port object is forwarded unchanged so that further request
			// nodes can be chained after this one.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by a generic message asking the user to configure
			// the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec depends only on the mapper and the fixed PNG type, so it is known before
		// any request is made.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to load
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to save
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings are loaded without a prior check; any missing key falls back to the defaults in
		// loadSettingsFrom.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to reset
	}
	
	private String getResponseType() {
		return "image/png";
	}

}
