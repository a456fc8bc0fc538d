/*
 * Runs the node: sends one GET request for a product's nutrition label and turns the response into
 * a table. execute reads the server URL and client interceptors from the incoming config spec,
 * builds the path and optional query parameters from nodeSettings, sends the request and hands the
 * response to the selected response mapper. configure checks the settings and derives the output
 * specs from the same mapper and response type, so both phases agree on the table layout.
 * saveSettingsTo and loadValidatedSettingsFrom both delegate to the single settings object.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelwidget;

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
 * This is the model implementation of ProductNutritionLabelWidget.
 * 
 *
 */
class ProductNutritionLabelWidgetNodeModel extends NodeModel {
    
	/**
	 * Receives the HTTP logging interceptor's output at debug level.
	 */
	private final static NodeLogger LOGGER = NodeLogger.getLogger(ProductNutritionLabelWidgetNodeModel.class);

	private final ProductNutritionLabelWidgetNodeSettings nodeSettings =
			new ProductNutritionLabelWidgetNodeSettings();

    /** Constructor for the node model. */
    protected ProductNutritionLabelWidgetNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	final ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port the default config is used. Otherwise the spec of the incoming config
    	// object supplies the server URL and the interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}
    	final String serverUrl = configPortObjectSpec.getUrl();

    	String path = "/food/products/{id}/nutritionLabel";
		// The id is passed through Utils.encodeUrlPathComponent before it replaces the {id}
		// placeholder.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
    	final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    	// A query parameter is added only when its Enabled flag is set. For example,
    	// defaultCssEnabled true with defaultCss false adds defaultCss=false, while
    	// defaultCssEnabled false leaves the parameter out whatever defaultCss holds.
    	if (nodeSettings.defaultCssEnabled()) {
    		urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
    	}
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
    	
		// A GET request carries no body, so the body handed to method is null.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added first. The logging interceptor is then registered as
		// a network interceptor that logs full bodies at BODY level, with the x-api-key header
		// value hidden.
		configPortObjectSpec.addInterceptors(clientBuilder);
    	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
    			message -> LOGGER.debug(message));
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
			
		requestBuilder.method("GET", requestBody);

		// The accept header and the mapper both use getResponseType, so the request asks for the
		// same type that the table is built for.
		requestBuilder.header("accept", getResponseType());
		
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the response arrives.
		final Response response = call.execute();
		// Any status outside 2xx fails the node with an IOException. For example, a 404 with body
		// "not found" gives "Encountered HTTP status 404: not found", and an empty body gives only
		// the status part.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
		// The incoming config object is returned as the second output, so later nodes can reuse
		// the same connection settings.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		}
		return new PortObject[] {responseTable, inObjects[0]};
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {
    }

    /** {@inheritDoc} */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) 
    		throws InvalidSettingsException {
    	// Any validation failure is replaced by a generic message that asks the user to configure
    	// the node.
    	try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
        // The output table spec comes from the mapper alone, without contacting the server.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	if (getNrInPorts() == 0) {
    		return new PortObjectSpec[] {responseSpec};
    	}
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

	/**
	 * Fixed response type shared by configure and execute.
	 */
	private String getResponseType() {
		return "text/html";
	}
}
