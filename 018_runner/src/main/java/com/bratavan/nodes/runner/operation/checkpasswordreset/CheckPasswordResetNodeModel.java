/*
 * Sends a POST with the JSON text from the settings to the check-password-reset endpoint and maps
 * a successful reply to a table. Server URL and interceptors are taken from the config input port,
 * or from the default spec if the node has none, and that port object is forwarded unchanged as a
 * second output. configure checks the settings and returns matching specs so downstream nodes know
 * the outputs before execute runs.
 */
package com.bratavan.nodes.runner.operation.checkpasswordreset;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * Node model of the "CheckPasswordReset" node.
 */
class CheckPasswordResetNodeModel extends WebUINodeModel<CheckPasswordResetNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CheckPasswordResetNodeModel.class);

	/**
	 * Constructor for the node model.
	 */
	protected CheckPasswordResetNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CheckPasswordResetNodeSettings.class);
	}
	
	/**
	 * With explicit ports, the count of input ports chooses between the default config and the
	 * connected one in both execute and configure.
	 */
	protected CheckPasswordResetNodeModel(PortType[] inPorts, PortType[] outPorts) {
	    super(inPorts, outPorts, CheckPasswordResetNodeSettings.class);
	}

	/**
	 * {@inheritDoc}
	 * @throws IOException 
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                               final CheckPasswordResetNodeSettings modelSettings) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();		
		}
		
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/user/check-password-reset";
		// No path parameters here; an unparseable server URL makes HttpUrl.parse return null and
		// the builder call fail.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
                
		
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// Replaces the empty body just built; the settings text is sent as is with content type
		// application/json and no JSON check.
		requestBody = RequestBody.create(modelSettings.body,
						MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// Level BODY writes full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");

		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		
		requestBuilder.method("POST", requestBody);

		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the reply arrives; connection failures surface as IOException from execute.
		Response response = call.execute();

		if (response.isSuccessful()) {
			BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
					modelSettings.getResponseType());	
			
				
			
			// Returns one or two outputs, depending on whether a config port is connected.
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}

		} else {
			String message = "Encountered HTTP status "+response.code();
			// Reads the whole error body for the message, e.g. status 400 with body {} gives
			// "Encountered HTTP status 400: {}".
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
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CheckPasswordResetNodeSettings modelSettings)
	            throws InvalidSettingsException {

		// Fails early with InvalidSettingsException if no result format is set.
		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
			
			
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
