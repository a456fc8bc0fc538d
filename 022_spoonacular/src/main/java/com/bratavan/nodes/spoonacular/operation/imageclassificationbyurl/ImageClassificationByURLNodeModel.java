/*
 * Runs the image classification call. configure checks the settings and reports the output specs,
 * and execute sends one GET request for the configured image URL to the server named by the
 * incoming configuration, then turns the response into a table. loadValidatedSettingsFrom fills
 * the settings object, saveSettingsTo writes it, and both configure and execute read it. The
 * response mapper chosen in the settings supplies the table spec at configure time and the table
 * at execution. The incoming configuration is passed on unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.imageclassificationbyurl;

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
 * Node model of the "ImageClassificationByURL" node.
 */
class ImageClassificationByURLNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ImageClassificationByURLNodeModel.class);

	private final ImageClassificationByURLNodeSettings nodeSettings =
			new ImageClassificationByURLNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected ImageClassificationByURLNodeModel(final PortType[] inPorts,	final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec is used and only the table is
		// returned; with one, that port's spec supplies the server URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/food/images/classify";
		// The server URL and path must join into a valid http or https URL, because HttpUrl.parse
		// returns null for anything else. addQueryParameter encodes the image URL, so characters
		// such as & or spaces stay inside the parameter value.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		urlBuilder.addQueryParameter("imageUrl", String.valueOf(nodeSettings.imageUrl()));
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// add eventual user defined interceptor from preceding config node
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logging at BODY level writes headers and bodies to the debug log; redacting x-api-key
		// keeps that header's value out of it.
		final HttpLoggingInterceptor loggingInterceptor =
				new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a GET that has a body, which is why requestBody stays null.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node. For example, a 404 with body "not found"
		// gives the message "Encountered HTTP status 404: not found", while an empty body leaves
		// only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable =
				nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	private String getResponseType() {
		return "application/json";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message, so the user is sent back
			// to the dialog rather than told about a single field.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec =
				nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}
}
