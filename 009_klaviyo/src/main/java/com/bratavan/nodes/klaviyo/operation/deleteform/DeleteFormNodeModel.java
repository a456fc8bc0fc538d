/*
 * Deletes one form with an HTTP DELETE to /api/forms/{id} and maps the response to a table. The
 * server URL and extra interceptors come from the first input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. configure checks the settings and
 * returns the specs, and execute performs the call. Any input object is forwarded unchanged as the
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.deleteform;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class DeleteFormNodeModel extends WebUINodeModel<DeleteFormNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteFormNodeModel.class);

	protected DeleteFormNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, DeleteFormNodeSettings.class);
	}

	protected DeleteFormNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, DeleteFormNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final DeleteFormNodeSettings modelSettings) throws Exception {
		// Port 0 is assumed to hold a ConfigPortObjectSpec. Without input ports, the default
		// configuration provides the URL.
		var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		var serverUrl = configPortObjectSpec.getUrl();
		var path = "/api/forms/{id}";
		
		// Substitute id path parameter in the URL
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// The substituted path is appended to the server URL by concatenation and the result is
		// then parsed.
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		var url = urlBuilder.build();
		RequestBody requestBody = null;
		var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add logging capabilities
		var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level logs full headers and bodies at debug level, while the Authorization header
		// value is redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor, it sees the request as transmitted, after the
		// configuration's interceptors were added.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// No body accompanies this DELETE, so the request body stays null.
		requestBuilder.method("DELETE", requestBody);
		// The revision setting is sent in the revision header on every call.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		var request = requestBuilder.build();
		var call = client.newCall(request);
		exec.setProgress("Receiving response");
		var response = call.execute();
		// For any status outside 200–299, an IOException is thrown with the code and any non-empty
		// body. For example, a 403 with body Y reads "Encountered HTTP status 403: Y".
		if (!response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + response.code();
			String responseBody = response.body().string();
			if (responseBody!=null && !responseBody.isEmpty()) {
				errorMessage += (": " + responseBody);
			}
			throw new IOException(errorMessage);
		}
		// The selected mapper sees only successful responses.
		var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        	final DeleteFormNodeSettings modelSettings) throws InvalidSettingsException {
		// Invalid settings stop configuration before any request is sent. The spec array order
		// mirrors execute's output order.
		modelSettings.validateSettings();
		var respSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { respSpec };
		} else {
			return new PortObjectSpec[] { respSpec, inSpecs[0] };
		}
	}

}
