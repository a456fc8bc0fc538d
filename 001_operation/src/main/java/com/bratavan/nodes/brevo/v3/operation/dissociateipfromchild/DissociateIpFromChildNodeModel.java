/*
 * Sends one POST to the reseller endpoint that dissociates IPs from a child account and turns the
 * reply into a table. configure validates the values in nodeSettings and derives the output specs.
 * execute reads the server URL and interceptors from the incoming configuration spec and builds
 * the URL and JSON body from nodeSettings. It then sends the request with an OkHttp client and
 * hands a successful response to the selected ResponseMapper. Both methods use whatever
 * loadValidatedSettingsFrom last stored in nodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.dissociateipfromchild;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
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

class DissociateIpFromChildNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DissociateIpFromChildNodeModel.class);

	private final DissociateIpFromChildNodeSettings nodeSettings = new DissociateIpFromChildNodeSettings();

	protected DissociateIpFromChildNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
        protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input ports the default configuration spec is used; otherwise the spec of the
		// configuration port at index 0 supplies the server URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/reseller/children/{childIdentifier}/ips/dissociate";

		// The child identifier goes through Utils.encodeUrlPathComponent before substitution; with
		// identifier abc the path becomes /reseller/children/abc/ips/dissociate, which is appended
		// directly to the server URL.
		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		MediaType mediaType;
		mediaType = MediaType.parse("application/json");
		// The settings body text is sent as it stands with an application/json media type,
		// replacing the empty body built just above.
		requestBody = RequestBody.create(nodeSettings.body(), mediaType);

		var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration spec are added before the logging interceptor, which
		// is registered as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Set up logging
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));

		// BODY level logs request and response headers and bodies at debug level; the api-key
		// header value is redacted in that log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();


		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("POST", requestBody);
		var request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any unsuccessful status becomes an IOException carrying the code and the response body,
		// for example "Encountered HTTP status 400: " followed by the body text; the body part is
		// left off when the body is empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by resultFormat turns the response into the first output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The incoming configuration object is forwarded unchanged as the second output, so
			// later nodes can reuse it.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
        protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message, so the specific cause
			// from validateSettings does not appear here.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Uses the same mapper and the same empty response type as execute, so the declared spec
		// comes from the same source as the produced table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
        protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
        protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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

	private String getResponseType() {
		return "";
	}
}
