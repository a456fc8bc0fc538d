/*
 * Sends one HTTP GET that fetches a PNG nutrition label for a menu item and turns the response
 * into a KNIME table. configure validates the settings and declares output specs from the selected
 * response mapper without touching the network. execute takes the server URL and interceptors from
 * the incoming configuration spec and builds the URL from the id path segment and the enabled
 * flags. It then sends the request with OkHttp, fails on an unsuccessful status and passes the
 * response to the mapper. The incoming configuration object is forwarded unchanged as the second
 * output.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelimage;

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

class MenuItemNutritionLabelImageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(MenuItemNutritionLabelImageNodeModel.class);

    private final MenuItemNutritionLabelImageNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected MenuItemNutritionLabelImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new MenuItemNutritionLabelImageNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {
    	// Without an input port, ConfigPortObjectSpec.DEFAULT supplies the server URL and
    	// interceptors.
    	final ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    	}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/food/menuItems/{id}/nutritionLabel.png";
		// The {id} placeholder is replaced by the id after path-segment encoding, so the id stays
		// inside a single segment of the path.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		// HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
		// here with a NullPointerException.
		final HttpUrl.Builder builder = okhttp3.HttpUrl.parse(serverUrl + path).newBuilder();
		// A flag is added only when its enable toggle is set, with String.valueOf giving "true" or
		// "false". For example, showZeroValuesEnabled true with showZeroValues false adds
		// showZeroValues=false. A disabled flag is omitted entirely.
		if (nodeSettings.showOptionalNutrientsEnabled()) {
			builder.addQueryParameter("showOptionalNutrients", String.valueOf(nodeSettings.showOptionalNutrients()));
		}
		if (nodeSettings.showZeroValuesEnabled()) {
			builder.addQueryParameter("showZeroValues", String.valueOf(nodeSettings.showZeroValues()));
		}
		if (nodeSettings.showIngredientsEnabled()) {
			builder.addQueryParameter("showIngredients", String.valueOf(nodeSettings.showIngredients()));
		}
		final HttpUrl url = builder.build();
    	// OkHttp rejects a GET that carries a body, so this must stay null.
    	RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level as sent on the network, with the
		// x-api-key header redacted from the log output.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the requested media type
		// matches what the mapper expects.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the response arrives.
		final Response response = call.execute();
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// string() consumes the body, so the server's error text goes into the exception
			// message. For example, status 404 with body "not found" yields "Encountered HTTP
			// status 404: not found".
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper reads the successful response into the output table.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The number of outputs mirrors the number of input ports, matching the specs returned by
		// configure.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec comes from the mapper and the fixed response type alone, so no request
		// is needed at configure time.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // validateSettings above accepts anything, so all checking happens later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	/**
	 * This single fixed media type feeds both the accept header and the mapper.
	 */
	private String getResponseType() {
		return "image/png";
	}

}
