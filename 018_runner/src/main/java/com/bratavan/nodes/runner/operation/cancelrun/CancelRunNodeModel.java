/*
 * Sends a POST to the run-cancel endpoint of the configured server and turns a successful response
 * into a table. The server URL and extra interceptors come from the optional config input port, or
 * from a default spec when the node has no input. configure validates settings and predicts output
 * specs; execute builds the URL, client and request, then maps or rejects the response. When an
 * input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.runner.operation.cancelrun;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model of the "CancelRun" node.
 */
class CancelRunNodeModel extends WebUINodeModel<CancelRunNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CancelRunNodeModel.class);

	/**
	 * Constructor for the node model.
	 */
	protected CancelRunNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CancelRunNodeSettings.class);
	}
	
	/**
	 * Used when ports are given directly; getNrInPorts then decides whether a config port is read
	 * and forwarded.
	 */
	protected CancelRunNodeModel(PortType[] inPorts, PortType[] outPorts) {
	    super(inPorts, outPorts, CancelRunNodeSettings.class);
	}

	/**
	 * {@inheritDoc}
	 * @throws IOException 
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                               final CancelRunNodeSettings modelSettings) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();		
		}
		
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/run/{id}/cancel";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder; a
		// null id would become the text "null" through String.valueOf.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// HttpUrl.parse returns null for a URL it cannot read, so a malformed server URL ends in
		// an exception here.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
                
		
		HttpUrl url = urlBuilder.build();

		// OkHttp does not accept a null body for POST, so an empty body is sent.
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");

		// As a network interceptor it logs the request as sent, after the config interceptors have
		// run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		
		requestBuilder.method("POST", requestBody);

		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		Response response = call.execute();

		// isSuccessful covers status codes 200 to 299.
		if (response.isSuccessful()) {
			BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
					modelSettings.getResponseType());	
			
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}

		} else {
			String message = "Encountered HTTP status "+response.code();
			// For a 404 with body "not found" the message reads "Encountered HTTP status 404: not
			// found"; an empty body leaves just the status.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": "+bodyString;
			}
			
			throw new IOException(message);	
		}
	
                            }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CancelRunNodeSettings modelSettings)
	            throws InvalidSettingsException {

		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
			
		// Spec order matches the port objects returned by execute.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
