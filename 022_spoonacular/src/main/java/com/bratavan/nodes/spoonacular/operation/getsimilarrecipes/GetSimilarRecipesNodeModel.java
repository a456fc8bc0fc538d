/*
 * Sends one HTTP GET to "/recipes/{id}/similar" on the server URL taken from the input
 * configuration spec and turns the response into a data table. Optional query parameters are added
 * only when their enable flag is set. The client gets the connection's interceptors plus a debug
 * logger that redacts the x-api-key header. Any non-success status becomes an IOException.
 * configure and execute both get the table spec and table from the same ResponseMapper chosen in
 * nodeSettings, and the input configuration is passed through to the second output.
 */
package com.bratavan.nodes.spoonacular.operation.getsimilarrecipes;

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

/**
 * This is the model implementation of GetSimilarRecipes.
 * Returns similar recipes for any given recipe.
 */
class GetSimilarRecipesNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSimilarRecipesNodeModel.class);
	
	/**
	 * Loaded by loadValidatedSettingsFrom and read by configure and execute, so those methods
	 * always see the last accepted settings.
	 */
	private final GetSimilarRecipesNodeSettings nodeSettings = new GetSimilarRecipesNodeSettings();

	protected GetSimilarRecipesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec connection;
		// With no input port the DEFAULT spec is used; otherwise the connection comes from the
		// spec of the first input object.
		if (getNrInPorts() == 0) {
            connection = ConfigPortObjectSpec.DEFAULT;
        } else {
            connection = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
		
		String serverUrl = connection.getUrl();
		String path = "/recipes/{id}/similar";
		// The id fills the path placeholder; for example, id 715538 gives
		// "/recipes/715538/similar".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
		// serverUrl + path must form a well-formed http or https URL, because HttpUrl.parse
		// returns null for anything else.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// A parameter is sent only if its enable flag is set; for example, number 10 enabled and
		// limitLicense disabled gives "?number=10".
		if (nodeSettings.numberEnabled()) {
			urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
		}
		if (nodeSettings.limitLicenseEnabled()) {
			urlBuilder.addQueryParameter("limitLicense", String.valueOf(nodeSettings.limitLicense()));
		}
		
		HttpUrl url = urlBuilder.build();
		
		// OkHttp rejects a request body on GET, so the body stays null.
		RequestBody requestBody = null;
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		connection.addInterceptors(clientBuilder);
		
		// The logger is added as a network interceptor, so it sees the request after application
		// interceptors have run. At BODY level it writes headers and bodies to the debug log, with
		// the x-api-key header value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody); 
		// The same media type from getResponseType is later passed to the mapper, so the Accept
		// header and the parsing agree.
		requestBuilder.header("accept", getResponseType());
		
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		// The call blocks until the response arrives; network failures come out as IOException
		// from this call.
		Response response = call.execute();
		// For a status outside 2xx, the response body is appended when it is non-empty, for
		// example "Encountered HTTP status 404: <body>".
		if (!response.isSuccessful()) {
			String msg = "Encountered HTTP status " + response.code();
			String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				msg += ": " + body;
			}
			throw new IOException(msg);
		}
		
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		// Output order must match the factory's ports: the table first, then the input
		// configuration object passed on unchanged.
		return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
	}
	
	@Override
	protected void loadInternals(final File intFolder, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File intFolder, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Every validation error is replaced by one generic message that asks the user to
		// configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// The spec has to come from the same mapper and response type that execute uses, so the
		// configured spec matches the table produced.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate here...
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to reset here...
	}
	
	/**
	 * A fixed JSON media type, used both for the Accept header and by the mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
