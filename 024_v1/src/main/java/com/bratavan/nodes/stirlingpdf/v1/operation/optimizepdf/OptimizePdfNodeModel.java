/*
 * Runs a PDF optimize operation by posting a multipart form to a server's compress-pdf endpoint
 * and turning the PDF response into a table. Server URL and client interceptors come from the
 * config port when the node has an input port, otherwise from ConfigPortObjectSpec.DEFAULT; with
 * an input port, that object is also passed through as the second output. configure checks the
 * settings and predicts the output spec from the same response mapper that execute later uses to
 * build the table. Settings are loaded into one shared nodeSettings instance, which configure and
 * execute both read.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.optimizepdf;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class OptimizePdfNodeModel extends NodeModel {

	/**
	 * Also the sink for the HTTP logging interceptor, which writes at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(OptimizePdfNodeModel.class);

	private final OptimizePdfNodeSettings nodeSettings = new OptimizePdfNodeSettings();

	protected OptimizePdfNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * With zero input ports the node runs on the default config and has one output. Otherwise
	 * input 0 is the config port, and it is echoed to output 1.
	 */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// handle the optional config port
		final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		// create request URL
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/misc/compress-pdf";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// build URL
		final HttpUrl url = urlBuilder.build();

		// build multipart form data
		RequestBody requestBody = RequestBody.create(new byte[0], null); // empty by default
		final var bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// file input
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		// optimize level
		if (nodeSettings.optimizeLevelEnabled()) {
			// Optional fields are added only when their enable flag is set; with the flag clear,
			// the field is left out of the form rather than sent empty.
			bodyBuilder.addFormDataPart("optimizeLevel", String.valueOf(nodeSettings.optimizeLevel()));
		}
		// expected output size
		if (nodeSettings.expectedOutputSizeEnabled()) {
			// The text is sent exactly as typed in the dialog, without parsing.
			bodyBuilder.addFormDataPart("expectedOutputSize", String.valueOf(nodeSettings.expectedOutputSize()));
		}
		// linearize
		if (nodeSettings.linearizeEnabled()) {
			// Booleans are sent as the strings "true" or "false".
			bodyBuilder.addFormDataPart("linearize", String.valueOf(nodeSettings.linearize()));
		}
		// normalize
		if (nodeSettings.normalizeEnabled()) {
			bodyBuilder.addFormDataPart("normalize", String.valueOf(nodeSettings.normalize()));
		}
		// grayscale
		if (nodeSettings.grayscaleEnabled()) {
			bodyBuilder.addFormDataPart("grayscale", String.valueOf(nodeSettings.grayscale()));
		}
		requestBody = bodyBuilder.build();

		// prepare request
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added before the logging interceptor is built; the
		// redaction below masks the X-API-KEY value in the logged headers.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// add logging interceptor
		var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		// Level.HEADERS logs request and response lines with their headers, but no bodies
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// wrap request body for progress reporting
		exec.setProgress("Sending request");
		// Upload maps onto half of the node's progress. For example, 5,000,000 of 10,000,000 bytes
		// written gives a sub-progress of 0.5, which is 0.25 overall.
		final var uploadProgress = exec.createSubProgress(0.5); // upload covers half of the node's progress
		requestBody = new CountingRequestBody(requestBody,
				(final long bytesWritten, final long contentLength) -> uploadProgress
						.setProgress((double) bytesWritten / contentLength,
								() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
										+ Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);
		// Same media type as the one passed to the response mapper, so the server's reply matches
		// what the mapper expects.
		requestBuilder.header("accept", getResponseType());

		// execute request
		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server's response headers arrive.
		final var response = call.execute();
		if (!response.isSuccessful()) { // HTTP status not in the 2xx range
			String message = "Encountered HTTP status " + response.code();
			// Reads the error body as a string so that the server's message becomes part of the
			// exception text.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper turns the successful response into the output table, using the same media
		// type that configure used for the spec.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		return getNrInPorts() == 0
				? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message that asks the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper alone, so it is known before any request is sent.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		return getNrInPorts() == 0
				? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings does no checks, so bad settings are first caught by configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no state
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no state
	}

	@Override
	protected void reset() {
		// no state
	}

	// media type requested from the server
	private String getResponseType() {
		// Sent as the accept header and handed to the response mapper in both configure and
		// execute.
		return "application/pdf";
	}
}
