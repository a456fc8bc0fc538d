/*
 * Sends the shopping-list GET request and turns the response into a table. configure validates the
 * settings and derives the output spec from the selected response mapper. execute takes the server
 * URL and interceptors from the configuration port, builds the URL from username and hash, sends
 * the request with debug logging, and fails on any non-success status. Both methods use one accept
 * type, so the declared spec and the produced table match.
 */
package com.bratavan.nodes.spoonacular.operation.getshoppinglist;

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

class GetShoppingListNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetShoppingListNodeModel.class);

	private final GetShoppingListNodeSettings nodeSettings = new GetShoppingListNodeSettings();

	protected GetShoppingListNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		//resolve configuration information depending on whether or not an incoming connection is expected
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used; otherwise the spec of the
		// incoming configuration object supplies the server URL and interceptors.
		if(getNrInPorts() == 0){
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/mealplanner/{username}/shopping-list";
		// The username is passed through Utils.encodeUrlPathComponent before it replaces the
		// placeholder, giving /mealplanner/<encoded username>/shopping-list.
		path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
		//prepare request
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The hash goes into the query string, which the builder encodes; for example, hash abc
		// yields ...shopping-list?hash=abc.
		urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
		HttpUrl url = urlBuilder.build();
		// OkHttp rejects a request body for GET, so the body stays null.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added before the logging interceptor. Logging is
		// registered as a network interceptor so it sees the request as it goes on the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// At BODY level, the full URL (with the hash redacted), the headers and the bodies are written
		// to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		loggingInterceptor.redactQueryParams("hash");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 becomes an IOException carrying the code and, when present,
		// the response body, which fails the node.
		if (!response.isSuccessful()){
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if(bodyString != null && !bodyString.isEmpty()){
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The table is the first output. When there is an input, the configuration object is
		// passed on as the second output so later nodes can share it.
		if(getNrInPorts() == 0){
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable,inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific message from validateSettings is replaced with a generic one.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0){
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec,inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked when settings are loaded; missing or empty values are only caught in
	 * configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do.
	}

	private String getResponseType() {
		return "application/json";
	}
}
