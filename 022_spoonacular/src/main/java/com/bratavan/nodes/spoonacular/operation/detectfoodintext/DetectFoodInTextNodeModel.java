/*
 * Sends a POST request to the server path "/food/detect" and turns the JSON response into a data
 * table. The server URL and any HTTP interceptors come from the incoming config port spec.
 * configure and execute both get the output table's spec and contents from the same
 * ResponseMapper, picked by the saved result format, so the predicted and actual tables agree. The
 * framework fills the single settings object through loadValidatedSettingsFrom before either
 * method runs. The outputs are the response table followed by the unchanged input config object.
 */
package com.bratavan.nodes.spoonacular.operation.detectfoodintext;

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
 * This is the model implementation of DetectFoodInText.
 * Detect foodLookups in text. The endpoint analyses any text you send and extracts the food items contained in the text.
 *
 */
class DetectFoodInTextNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DetectFoodInTextNodeModel.class);

    /**
     * Written only by loadValidatedSettingsFrom; configure and execute read from it.
     */
    private final DetectFoodInTextNodeSettings nodeSettings = new DetectFoodInTextNodeSettings();

	protected DetectFoodInTextNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, a default spec supplies the URL; the factory always builds one input
        // port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

		String path = "/food/detect";

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // OkHttp refuses a POST without a body, so an empty byte array with no media type is
        // supplied.
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config spec are added before the logging interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level, full requests and responses go to the debug log; x-api-key is redacted so
        // its value never appears there.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // The same fixed media type is passed to the mapper, keeping the request and the parsing
        // in agreement.
        requestBuilder.header("accept", getResponseType());

        // The header is sent only when enabled; String.valueOf turns a null content type into the
        // text "null".
        if (nodeSettings.contentTypeEnabled()) {
        	requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }
        
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();
        // For a non-2xx status, the exception message holds the code and, when present, the body,
        // e.g. "Encountered HTTP status 401: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The input config object is forwarded so downstream nodes can reuse the same server
		// setup.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
	throws InvalidSettingsException {

	    try {
	        // Any validation failure is replaced by a generic prompt to configure the node; the
	        // original message is dropped.
	        nodeSettings.validateSettings();
	    } catch (InvalidSettingsException e) {
	        throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
	    }

		// The spec comes from the same mapper and media type that execute uses, so both sides
		// produce matching columns.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
		    return new PortObjectSpec[] {responseSpec};
		} else {
		    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	/**
	 * Only settings are persisted by this model, so both internals hooks are empty.
	 */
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

	/**
	 * No checks are made here; settings are validated later, in configure.
	 */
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
	}

	/**
	 * This single value feeds both the accept header and the mapper calls.
	 */
	private String getResponseType() {
        return "application/json";
    }

}
