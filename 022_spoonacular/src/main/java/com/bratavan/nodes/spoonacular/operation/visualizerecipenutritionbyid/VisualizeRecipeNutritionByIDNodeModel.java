/*
 * Sends one synchronous GET request to the recipe nutrition widget endpoint and turns the reply
 * into a table. execute reads the server URL and client interceptors from the incoming
 * configuration spec and builds the URL from the stored id and the optional defaultCss flag. It
 * sends the request through a debug logging interceptor and hands a successful response to the
 * selected response mapper. configure checks the settings and announces the mapper's table spec
 * before execution. Both methods pass the incoming configuration through as a second output.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutritionbyid;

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
 * This is the model implementation of Spoonacular.
 * This node connects to spoonacular API to expose key access to the APIs functionality
 */
class VisualizeRecipeNutritionByIDNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeNutritionByIDNodeModel.class);
	
	/**
	 * Model-side settings, filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final VisualizeRecipeNutritionByIDNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected VisualizeRecipeNutritionByIDNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new VisualizeRecipeNutritionByIDNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration is used and only the table is returned;
		// otherwise the first input's spec supplies the server URL and interceptors.
		if(getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/{id}/nutritionWidget";
		
		// The {id} placeholder is replaced by the id's decimal text after it passes through
		// Utils.encodeUrlPathComponent.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
		
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// defaultCss is added only when its enable flag is set. With the flag on and defaultCss
		// false, the URL ends in ?defaultCss=false; with the flag off, the parameter is left out.
		if (nodeSettings.defaultCssEnabled()) {
			urlBuilder.addQueryParameter("defaultCss", String.valueOf(nodeSettings.defaultCss()));
		}
		
		final HttpUrl url = urlBuilder.build();
		
		// A GET request carries no body, so the body stays null.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the configuration are attached to the client here; what they
		// add is decided by ConfigPortObjectSpec.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		final HttpLoggingInterceptor loggingInterceptor =
				new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level writes headers and bodies to the debug log, and the x-api-key header is
		// masked so the key does not appear there.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		
		requestBuilder.method("GET", requestBody);
		
		// The default accept header is text/html. OkHttp header names are case-insensitive and
		// header() replaces earlier values, so an enabled Accept setting below overrides it.
		requestBuilder.header("accept", this.getResponseType());
		
		if (nodeSettings.acceptEnabled()) {
			requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
		}
		
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// The call blocks until the response arrives or fails with an IOException.
		final Response response = call.execute();
		// Any status outside 200–299 becomes an IOException carrying the status code and, when the
		// body is non-empty, the body too. A 404 with body Not found gives the message Encountered
		// HTTP status 404: Not found.
		if(!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The selected mapper turns the response into the output table, with text/html as the
		// response type.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
				exec, response, this.getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}
		return new PortObject[]{responseTable, inObjects[0]};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a generic message that asks the user to configure
		// the node.
		try {
			this.nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so the
		// announced spec and the executed table come from one mapper.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to load
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to save
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * This fixed response type feeds the default accept header and the mapper in both configure
	 * and execute.
	 */
	private String getResponseType() {
		return "text/html";
	}
}
