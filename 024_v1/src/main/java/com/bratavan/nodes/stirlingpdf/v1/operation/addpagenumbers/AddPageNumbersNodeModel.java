/*
 * Runs one add-page-numbers call against a remote HTTP server as a KNIME node. configure checks
 * the settings and derives the output spec from the response mapper. execute takes the server URL
 * and interceptors from an optional config input port, posts the settings as a multipart form
 * while reporting upload progress, and turns a successful PDF response into a table. The settings
 * object is shared state: KNIME fills it through loadValidatedSettingsFrom and writes it out
 * through saveSettingsTo, and both configure and execute read it. When an input port exists, its
 * object or spec is passed through as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpagenumbers;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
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
 * This is the model implementation of Add Page Numbers.
 */
@SuppressWarnings("unused")
class AddPageNumbersNodeModel extends NodeModel {

	/**
	 * Receives the HTTP header log lines at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(AddPageNumbersNodeModel.class);

	/**
	 * One instance per node model, replaced field by field on every settings load and read by
	 * configure and execute.
	 */
	private final AddPageNumbersNodeSettings nodeSettings = new AddPageNumbersNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected AddPageNumbersNodeModel(PortType[] inPorts, PortType[] outPorts) {
		// The caller chooses the ports; zero input ports means the node runs without a config port
		// and uses the default config.
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, DEFAULT supplies the URL and interceptors. Otherwise the first
		// port's spec is cast, and a spec of another type throws ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// Build request URL
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/misc/add-page-numbers";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Get the "url" argument (used as request URL)
		HttpUrl url = urlBuilder.build();

		// Set the "data" argument as the request body
		RequestBody requestBody = RequestBody.create(new byte[]{}, null);

		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The file part is always sent; configure has already required a non-empty fileInput.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
		// Each optional field is left out of the form when its flag is off, rather than sent with
		// its stored value.
		if (nodeSettings.pageNumbersEnabled()) {
			bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
		}
		if (nodeSettings.customMarginEnabled()) {
			bodyBuilder.addFormDataPart("customMargin", String.valueOf(nodeSettings.customMargin()));
		}
		// These fields are always sent. String.valueOf turns a null fontSize into the text "null".
		// Ints go out as decimal text, e.g. position 1 becomes "1".
		bodyBuilder.addFormDataPart("fontSize", String.valueOf(nodeSettings.fontSize()));
		bodyBuilder.addFormDataPart("fontType", String.valueOf(nodeSettings.fontType()));
		bodyBuilder.addFormDataPart("position", String.valueOf(nodeSettings.position()));
		bodyBuilder.addFormDataPart("startingNumber", String.valueOf(nodeSettings.startingNumber()));
		if (nodeSettings.pagesToNumberEnabled()) {
			bodyBuilder.addFormDataPart("pagesToNumber", String.valueOf(nodeSettings.pagesToNumber()));
		}
		if (nodeSettings.customTextEnabled()) {
			bodyBuilder.addFormDataPart("customText", String.valueOf(nodeSettings.customText()));
		}
		requestBody = bodyBuilder.build();

		// Add the connection's interceptors from the configuration
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Config interceptors are registered first. Logging is added below as a network
		// interceptor, so it sees the request as it goes on the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Enable HTTP logging (verbose mode)
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// HEADERS logs request and response lines and headers but no bodies. The X-API-KEY value
		// is masked in the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		// Create client
		OkHttpClient client = clientBuilder.build();

		// Build request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// The upload gets half of the node's progress range. For example, 512000 of 1024000 bytes
		// written gives 0.5 of the sub-progress, which is 0.25 overall.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress(bytesWritten / (double) contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
					+ Utils.humanReadableByteCountSI(contentLength));
		});
		requestBuilder.method("POST", requestBody);
		// The same media type is handed to the response mapper, so the request and the table
		// agree.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		// Execute request
		exec.setProgress("Receiving response");
		// Synchronous: blocks until the response arrives, and network failures surface as
		// IOException.
		Response response = call.execute();

		// If the response is not successful append the status code and response body to
		// the exception message
		if (!response.isSuccessful()) {
			// A non-2xx status gives, for example, "Encountered HTTP status 500: <body>". An empty
			// body leaves only the status.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Read response and create output table
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output order matches configure: the response table first, then the passed-through
		// config port object.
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
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Validate settings and throw exception if needed
		try {
			// The specific reason from validateSettings is replaced by one generic message.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper alone, so configure never contacts the server.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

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
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings checks nothing, so any stored settings arrive here; missing keys fall
		// back to defaults.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * A fixed media type, used for the accept header and for both mapper calls.
	 */
	private String getResponseType() {
		return "application/pdf";
	}
}
