/*
 * Runs one conversion call against a server: it posts the configured file as a multipart form to
 * the PDF-to-HTML path on the server URL and turns the reply into a data table through the chosen
 * ResponseMapper. The server URL and extra client interceptors come from a config port spec in
 * port 0, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure and
 * execute follow the same port rule: one output for the response, plus the unchanged config input
 * as a second output when an input exists. Settings live in one ProcessPdfToHTMLNodeSettings
 * object filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftohtml;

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
 * This is the model implementation of StirlingPdf.
 */
class ProcessPdfToHTMLNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(ProcessPdfToHTMLNodeModel.class);


    private final ProcessPdfToHTMLNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected ProcessPdfToHTMLNodeModel(PortType[] inPorts,
            PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ProcessPdfToHTMLNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
		// Port count decides where the server settings come from; with an input port, its spec
		// must be a ConfigPortObjectSpec or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/convert/pdf/html";
		// The endpoint path is concatenated onto the configured server URL as text before parsing.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// body
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);

        // A single form part named fileInput, carrying the file's name and content as built by
        // Utils from the stored path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

		requestBody = bodyBuilder.build();

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added first. The logging interceptor is registered
		// after them as a network interceptor that logs headers only, with the X-API-KEY value
		// redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		final double progressContributionUpload = 0.5;
		// The upload is given half of the node's progress range.
		ExecutionMonitor uploadProgress = exec.createSubProgress(progressContributionUpload);
		// Wraps the body so each write reports bytes sent over total length. For example, 512 KB
		// of 1 MB gives 0.5 of the sub-progress, or 0.25 overall, shown as SI byte counts.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> uploadProgress.setProgress((double)bytesWritten/contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
		requestBuilder.method("POST", requestBody);
        // The accept header uses the same fixed type that the mapper later receives when building
        // the table.
        requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocking call; the thread waits here until the server answers or the client fails.
		final Response response = call.execute();
		// Non-2xx statuses become an IOException carrying the code and, when present, the response
		// body text, which fails the node.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The selected mapper reads the response and builds the output table with the execution
		// context.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output count must match configure: the response table alone, or the table followed by
		// the untouched config input.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
		try {
			// Any validation failure is reported with one generic message, so an unconfigured node
			// shows a prompt rather than the field-specific text.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

        // The output spec comes from the same mapper and response type that execute uses, so the
        // configured and produced tables agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }

    /**
     * Fixed media type used both as the accept header and as the type passed to the mapper.
     */
    private String getResponseType() {
        return "text/plain";
    }
}
