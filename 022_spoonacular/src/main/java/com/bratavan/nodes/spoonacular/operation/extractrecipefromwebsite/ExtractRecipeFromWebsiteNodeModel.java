/*
 * Sends one GET request to the server's /recipes/extract endpoint and turns the response into a
 * table. configure only checks the settings and asks the selected response mapper for the output
 * spec. execute takes the server address and client interceptors from the incoming configuration
 * spec, adds the Url and each enabled optional flag as query parameters, sends the request and
 * passes a successful response to the same mapper. The configuration input is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.extractrecipefromwebsite;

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

class ExtractRecipeFromWebsiteNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractRecipeFromWebsiteNodeModel.class);

	private final ExtractRecipeFromWebsiteNodeSettings nodeSettings = new ExtractRecipeFromWebsiteNodeSettings();

	protected ExtractRecipeFromWebsiteNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used; the factory always
		// creates one port, so the else branch is the one normally taken.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/extract";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// url is always sent, percent-encoded by addQueryParameter. Each optional flag is sent
		// only when its enable setting is on, as "true" or "false": with forceExtractionEnabled
		// on, forceExtraction off and the others disabled, the query is
		// url=…&forceExtraction=false and nothing more.
		urlBuilder.addQueryParameter("url", String.valueOf(this.nodeSettings.url()));
		if (this.nodeSettings.forceExtractionEnabled()) {
			urlBuilder.addQueryParameter("forceExtraction", String.valueOf(this.nodeSettings.forceExtraction()));
		}
		if (this.nodeSettings.analyzeEnabled()) {
			urlBuilder.addQueryParameter("analyze", String.valueOf(this.nodeSettings.analyze()));
		}
		if (this.nodeSettings.includeNutritionEnabled()) {
			urlBuilder.addQueryParameter("includeNutrition", String.valueOf(this.nodeSettings.includeNutrition()));
		}
		if (this.nodeSettings.includeTasteEnabled()) {
			urlBuilder.addQueryParameter("includeTaste", String.valueOf(this.nodeSettings.includeTaste()));
		}
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration spec are registered first; the logging network
		// interceptor then records requests and full bodies at debug level, with the x-api-key
		// header value redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> ExtractRecipeFromWebsiteNodeModel.LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a body on GET, which is why requestBody stays null.
		requestBuilder.method("GET", requestBody);
		// getResponseType supplies the same content type here and to the mapper, so the accept
		// header and the table conversion agree.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the status
		// code and, when non-empty, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced with a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the mapper chosen by resultFormat, the same one execute uses, so
		// both produce the same table layout; an unknown identifier throws from getResponseMapper.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Nothing to do
	}

	/**
	 * Fixed to JSON and used for both the accept header and the mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
