/*
 * Runs the visualize-taste request as one HTTP POST. The server URL and any client interceptors
 * come from the incoming config port spec, and the query parameters and headers come from
 * whichever settings are enabled. A non-2xx status is turned into an IOException carrying the
 * response body. A successful response is converted into a table by the mapper chosen in the
 * settings, and the config port object is passed on unchanged. configure validates the settings
 * and derives the output table spec from the same mapper, so the spec and the executed table
 * agree.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetaste;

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

class VisualizeRecipeTasteNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeTasteNodeModel.class);

	private final VisualizeRecipeTasteNodeSettings nodeSettings = new VisualizeRecipeTasteNodeSettings();

	protected VisualizeRecipeTasteNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
			throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, a default config spec supplies the server URL, and only the table is
		// returned at the end.
		if( getNrInPorts() == 0 ) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();


		final String path = "/recipes/visualizeTaste";
		// Only enabled parameters are appended. For example, language enabled as "de" and
		// normalize enabled as true turn the server URL S into S +
		// "/recipes/visualizeTaste?language=de&normalize=true"; rgb is left out while its box is
		// clear.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.languageEnabled()) {
			urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
		}
		if (nodeSettings.normalizeEnabled()) {
			urlBuilder.addQueryParameter("normalize", String.valueOf(nodeSettings.normalize()));
		}
		if (nodeSettings.rgbEnabled()) {
			urlBuilder.addQueryParameter("rgb", String.valueOf(nodeSettings.rgb()));
		}
		final HttpUrl url = urlBuilder.build();

		// The POST carries an empty body with no media type. Any Content-Type comes only from the
		// optional header set below.
		final RequestBody requestBody = RequestBody.create(new byte[] {}, null);

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level. The x-api-key header value is
		// redacted from those logs.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		// Added as a network interceptor, so it runs after the application interceptors the config
		// spec installed and logs the request as actually sent.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
		if (nodeSettings.contentTypeEnabled()) {
			requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
		}
		if (nodeSettings.acceptEnabled()) {
			// OkHttp header names are case-insensitive and header() replaces any earlier value, so
			// when enabled this overrides the "accept" value set above.
			requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
		}
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node. For example, a 404 with body "x" gives
		// "Encountered HTTP status 404: x".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper is chosen by the stored result format identifier and receives the same fixed
		// response type used in configure.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input config object is forwarded as the second output so later nodes can reuse
			// the same server and interceptors.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException inse) {
			// Any validation failure is reported with one generic message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Fixed to "text/html". It is used both as the request's accept header and as the type the
	 * mapper builds the table from.
	 */
	private String getResponseType() {
		return "text/html";
	}
}
