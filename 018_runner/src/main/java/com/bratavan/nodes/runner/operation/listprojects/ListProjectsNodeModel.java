/*
 * Sends a GET request to the server's /project endpoint and turns the response into a KNIME table.
 * The server URL and client interceptors come from a ConfigPortObjectSpec. That spec is taken from
 * the first input port when the node has one, and from a default otherwise. Both configure and
 * execute ask the settings for the chosen ResponseMapper, so the spec announced at configure time
 * matches the table built at execute time. When an input port exists, its object is also passed
 * through unchanged as a second output.
 */
package com.bratavan.nodes.runner.operation.listprojects;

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
 * This is the model implementation of ListProjects. Lists all projects in system
 */
class ListProjectsNodeModel extends WebUINodeModel<ListProjectsNodeSettings> {

	/**
	 * Receives each line written by the HTTP logging interceptor and logs it at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListProjectsNodeModel.class);

	/**
	 * Constructor for the node model.
	 *
	 * @param configuration
	 */
	protected ListProjectsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, ListProjectsNodeSettings.class);
	}

	/**
	 * Constructor for the node model.
	 *
	 * @param inPorts
	 * @param outPorts
	 */
	protected ListProjectsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, ListProjectsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final ListProjectsNodeSettings modelSettings) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the node falls back to the default config; otherwise the first
		// input's spec supplies the URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();
		
		// The endpoint is the configured server URL with /project appended as plain text; the
		// optional query is then added on the builder, which handles its encoding.
		final var urlStr = serverUrl + "/project";
		final var baseUrl = HttpUrl.parse(urlStr);
		final var urlBuilder = baseUrl.newBuilder();
		// The q parameter is added only while the dialog checkbox is ticked, so a disabled query
		// sends no parameter at all.
		if (modelSettings.qEnabled) {
			urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
		}
		final var url = urlBuilder.build();
		// A GET request carries no body, so null is handed to method() below.
		RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are registered as application interceptors. The
		// logging interceptor is added as a network interceptor, so it sees the request as it is
		// finally sent, including headers those interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level logs headers and full bodies, and the Authorization header is masked so
		// credentials do not appear in the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();
		final var builder = new Request.Builder();

		builder.url(url);
		exec.setProgress("Sending request");
		builder.method("GET", requestBody);
		// The accept header always comes from getResponseType, which returns JSON.
		builder.header("accept", modelSettings.getResponseType());

		final var request = builder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");

		final var response = call.execute();

		// Any non-2xx status fails the node with an IOException holding the status code and, when
		// it is non-empty, the response body text.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();

			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}

			throw new IOException(message);
		}

		final var responseMapper = modelSettings.getResponseMapper();
		// The mapper consumes the response body and builds the output table in the format given by
		// the response type.
		final var responseTable = responseMapper.getTable(exec, response, modelSettings.getResponseType());

		// The output order matches configure: the table first, then the unchanged input object.
		if (getNrInPorts() == 0) {
			return new PortObject[]{ responseTable };
		} else {
			return new PortObject[]{ responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ListProjectsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Throws InvalidSettingsException when no result format is set, before any mapper lookup
		// is attempted.
		modelSettings.validateSettings();
		final var responseMapper = modelSettings.getResponseMapper();
		final var responseSpec = responseMapper.getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{ responseSpec };
		} else {
			return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
		}
	}
}
