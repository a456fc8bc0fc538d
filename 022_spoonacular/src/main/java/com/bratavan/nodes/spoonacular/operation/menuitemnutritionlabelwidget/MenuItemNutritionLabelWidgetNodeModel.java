/*
 * Sends one GET request to /food/menuItems/{id}/nutritionLabel and turns the reply into a table.
 * configure first validates the settings and derives the output table spec from the chosen
 * response mapper. execute then builds the URL from the config spec's server URL, the id and the
 * enabled query flags. It sends the request through an OkHttp client carrying the spec's
 * interceptors and a debug logger. Any non-2xx reply fails with an IOException. A successful reply
 * goes to the mapper, and the input config object is passed on as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelwidget;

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
 * This is the model implementation of MenuItemNutritionLabelWidget.
 */
class MenuItemNutritionLabelWidgetNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(MenuItemNutritionLabelWidgetNodeModel.class);

    private final MenuItemNutritionLabelWidgetNodeSettings nodeSettings = new MenuItemNutritionLabelWidgetNodeSettings();
    
    protected MenuItemNutritionLabelWidgetNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	
    	// The server URL and interceptors come from the incoming config spec; DEFAULT is used only
    	// when the node has no input port.
    	final ConfigPortObjectSpec configPortObjectSpec = 
                getNrInPorts() == 0 
                ? ConfigPortObjectSpec.DEFAULT 
                        : (ConfigPortObjectSpec) inObjects[0].getSpec();

	    String serverUrl = configPortObjectSpec.getUrl();

	    String path = "/food/menuItems/{id}/nutritionLabel";
		// The id is URL-encoded and put into the path, so id 123 gives
		// /food/menuItems/123/nutritionLabel. A null id becomes the text "null".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// optional query parameters are only sent when enabled in the dialog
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
		// With only showZeroValuesEnabled set and showZeroValues false, the built URL ends in
		// ?showZeroValues=false.
		HttpUrl url = urlBuilder.build();

		// The GET request carries no body; OkHttp rejects a non-null body for GET.
		RequestBody requestBody = null;
	    
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
	    configPortObjectSpec.addInterceptors(clientBuilder);
		// As a network interceptor, the logger runs after the application interceptors and after
		// any network interceptors the spec added before it. It therefore logs the request as
		// actually sent, with the x-api-key header value masked in the debug output.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

	    final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same type that configure passed to the mapper.
		requestBuilder.header("accept", getResponseType());

	    final Request request = requestBuilder.build();
	    final Call call = client.newCall(request);

	    exec.setProgress("Receiving response");
	    Response response = call.execute();
	    // Any status outside 200–299 becomes an IOException, for example "Encountered HTTP status
	    // 404: " followed by the body text when the body is non-empty.
	    if (!response.isSuccessful()) {
	    	String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && ! bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
	    }
    	
		// The mapper reads the response and builds the output table from it, using the response
		// type that configure used for the spec.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		// The incoming config object is forwarded unchanged as the second output, in the same
		// order as the specs returned by configure.
		if (getNrInPorts() == 0) {
	        return new PortObject[] { responseTable };
		} else {
	        return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message that asks the user to
		// configure the node.
		try {
	        nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");	
		}
		
		// The spec depends only on the mapper and the fixed response type, so it is known before
		// any request is made.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
	        return new PortObjectSpec[] { responseSpec };
		} else {
	        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

     @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
         nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    
    /**
     * This fixed type feeds both the accept header and the mapper, keeping configure and execute
     * consistent.
     */
    private String getResponseType() {
    	return "text/html";
    }


}
