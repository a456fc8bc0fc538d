/*
 * Sends one HTTP GET to the askstories.json path under a configured base URL and turns the reply
 * into a KNIME table. The number of input ports decides the data flow in both configure and
 * execute. With no input port, the base URL comes from ConfigPortObjectSpec.DEFAULT and the node
 * outputs only the table. With one, the config spec is read from port 0 and passed through
 * unchanged as a second output. Both methods get the mapper from the settings and give it the same
 * accept type, so the spec from configure matches the table from execute.
 */
package com.bratavan.nodes.hackernews.v0.operation.getaskstories;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of "Get Ask Stories" node
 */
class GetAskStoriesNodeModel extends WebUINodeModel<GetAskStoriesNodeSettings> {

	/**
	 * Receives OkHttp's request and response log lines, which are written at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAskStoriesNodeModel.class);

	/**
	 * Constructor for the node model.
	 *
	 * @param configuration node description
	 */
	protected GetAskStoriesNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetAskStoriesNodeSettings.class);
	}

	/**
	 * Lets the caller set the port types directly, and getNrInPorts later depends on them, so this
	 * choice decides where the URL comes from and how many outputs there are.
	 */
	protected GetAskStoriesNodeModel(final PortType[] inputPortTypes, final PortType[] outputPortTypes) {
		super(inputPortTypes, outputPortTypes, GetAskStoriesNodeSettings.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetAskStoriesNodeSettings modelSettings) throws Exception {

		// The following checks a license.
		LicenseChecker.checkLicense();

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// Assumes port 0 holds a port object whose spec is a ConfigPortObjectSpec, and reads
			// the base URL from it.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String url = configPortObjectSpec.getUrl();
		String apiEndpoint = "/askstories.json";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(url + apiEndpoint).newBuilder();

		HttpUrl requestUrl = urlBuilder.build();
		// Stays null because OkHttp rejects a request body on GET.
		RequestBody body = null;

		// A new client is built on each execution; the BODY-level interceptor logs headers and
		// full bodies.
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		clientBuilder.addNetworkInterceptor(logging);

		final OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(requestUrl);

		exec.setProgress("Sending request");

		requestBuilder.method("GET", body);

		// The same type feeds the accept header and the mapper, so the table is built for the
		// format the server was asked for.
		String responseType = getResponseType(modelSettings);
		requestBuilder.header("accept", responseType);

		final Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the server answers or the call throws an IOException.
		final Response response = call.execute();
		// For a non-2xx status the body text is added when it is non-empty, e.g. 404 with body
		// "nope" gives "Encountered HTTP status 404: nope".
		if (!response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + response.code();
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				errorMessage += ": " + responseBody;
			}
			throw new IOException(errorMessage);
		}

		// The mapper selected by resultFormat reads the response and writes the output table
		// through exec.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				responseType);

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetAskStoriesNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Runs first so an empty result format fails at configure time, before any mapper lookup.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * Ignores the settings and always returns "application/json".
	 */
	private String getResponseType(final GetAskStoriesNodeSettings modelSettings) {

		return "application/json";
	}
}
