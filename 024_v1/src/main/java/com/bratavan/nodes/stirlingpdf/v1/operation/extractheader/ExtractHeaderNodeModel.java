/*
 * Runs one node execution as a single HTTP call. It reads the server URL from an optional config
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no inputs, posts the
 * configured file as a multipart form to /api/v1/misc/show-javascript, and hands the response to
 * the selected response mapper, which builds the output table. configure and execute both derive
 * their output from the same mapper and the fixed text/plain type, so the promised spec and the
 * produced table agree. When a config port exists, its object is passed through unchanged as a
 * second output. The settings live in one ExtractHeaderNodeSettings instance filled by
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader;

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

class ExtractHeaderNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractHeaderNodeModel.class);

    private final ExtractHeaderNodeSettings nodeSettings = new ExtractHeaderNodeSettings();

    protected ExtractHeaderNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // determine the URL
        final ConfigPortObjectSpec configPortObjectSpec;
        // The variant with no inputs uses the default config; otherwise port 0 must carry a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/api/v1/misc/show-javascript";

        final HttpUrl.Builder urlBuilder;
        // The path is appended by plain string concatenation; OkHttp's parse returns null for a
        // malformed URL, which makes newBuilder throw NullPointerException.
        urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody;
		requestBody = RequestBody.create(new byte[0], null);
		// prepare multipart body
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The part is named fileInput, and both its filename and its body are derived from the
		// stored file setting.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

		requestBody = bodyBuilder.build();

        // setup OkHttp client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // log requests and responses
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Only headers are logged, never bodies, and they go to the node's debug log with the
        // X-API-KEY value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // prepare request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // create request body with progress logging
        exec.setProgress("Sending request");
        // The upload takes the first half of the node's progress range.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

        // Wraps the multipart body so that writes report bytes sent against the total length. For
        // example, 250000 of 1000000 bytes sets the sub-progress to 0.25, which is 0.125 of the
        // whole node, and the message shows both counts in readable units.
        requestBody = new CountingRequestBody(requestBody,
            (final long bytesWritten, final long contentLength) -> uploadProgress.setProgress(
                bytesWritten / (double)contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());

        // build request
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        // send request and receive response
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; the body is read afterwards, either by the mapper or
        // by the error branch below.
        final Response response = call.execute();

        // Any status outside 200–299 becomes an IOException. The response body text is appended
        // when it is non-empty, giving a message such as "Encountered HTTP status 500: " followed
        // by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // parse the response depending on the selected result format
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output count mirrors configure: one table, plus the unchanged config object when an
        // input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // validate settings
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ise) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // determine output spec (takes response type into account)
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so any settings are accepted and missing keys fall back to defaults
     * when loaded; the real check happens in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    	// nothing to do
    }

    /**
     * A fixed accept type, used for the request header and for building both the output spec and
     * the output table.
     */
    private String getResponseType() {
        return "text/plain";
    }
}
