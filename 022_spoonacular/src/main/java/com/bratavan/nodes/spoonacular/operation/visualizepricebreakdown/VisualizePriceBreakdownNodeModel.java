/*
 * Sends one POST request to the recipe price-estimator path on the server named by the incoming
 * configuration and turns the response into a table. Settings live in a shared settings object
 * that KNIME fills through loadValidatedSettingsFrom before configure and execute read it.
 * configure checks that a result format is set and asks the chosen response mapper for the output
 * spec. execute builds the URL, headers and client, runs the call synchronously and hands the
 * response to the same mapper. The node keeps no state between runs.
 */
package com.bratavan.nodes.spoonacular.operation.visualizepricebreakdown;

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
 * Node model of the "VisualizePriceBreakdown" node.
 * Determine the estimated price breakdown of a recipe. You can get the list of ingredients from the Parse Ingredients endpoint.
 */
class VisualizePriceBreakdownNodeModel extends NodeModel {

	/** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizePriceBreakdownNodeModel.class);

    /** The node settings. */
    private final VisualizePriceBreakdownNodeSettings nodeSettings = new VisualizePriceBreakdownNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts The number of inputs and their types.
     * @param outPorts The number of outputs and their types.
     */
    protected VisualizePriceBreakdownNodeModel(
            final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec;
    	// With no input ports the built-in default configuration supplies the server URL and
    	// interceptors; otherwise the spec of the first input object is used.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/recipes/visualizePriceEstimator";
        // The fixed path is appended to the configured URL as plain text. The language query
        // parameter is added only when its checkbox is enabled, for example ?language=de.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language",  String.valueOf(nodeSettings.language()));
        }
        HttpUrl url = urlBuilder.build();

        // The request has an empty body with no media type, so POST carries zero bytes.
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level but redacts the x-api-key header so
        // the key does not appear in the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // OkHttp's header() replaces any existing header with the same name, compared
        // case-insensitively. When acceptEnabled is true, the user's Accept value therefore
        // replaces this text/html value.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.contentTypeEnabled()) {
            requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }
        if (nodeSettings.acceptEnabled()) {
            requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
        }
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A non-2xx status aborts execution. For example, a 404 with body "Not found" throws
        // IOException("Encountered HTTP status 404: Not found"). The body text is appended only
        // when it is non-empty.
        if (!response.isSuccessful()) {
			String message = "Encountered HTTP status "+response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
            }
			throw new IOException(message);
        }

        // The mapper chosen by the resultFormat setting reads the response, using the same
        // response type that configure passed to getSpec, so the table matches the announced spec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Forwarding inObjects[0] unchanged lets a downstream node reuse the same server
        // configuration.
        if (getNrInPorts() == 0) {
    		return new PortObject[] { responseTable };
    	} else {
    		return new PortObject[] { responseTable, inObjects[0] };
    	}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
    	// Any validation error is replaced by one generic message that asks the user to open the
    	// dialog.
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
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
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // No state, so nothing to do
    }

    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // No state, so nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // No state, so nothing to do
    }

    /**
     * A fixed type is used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
        return "text/html";
    }
}
