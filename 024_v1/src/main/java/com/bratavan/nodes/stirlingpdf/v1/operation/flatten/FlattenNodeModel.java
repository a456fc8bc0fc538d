/*
 * Runs the flatten operation by uploading the configured file as a multipart POST to the server's
 * flatten endpoint and turning the PDF response into an output table. The server address and
 * client interceptors come from the configuration port object on input 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. configure and execute both pick the
 * result mapper from the settings, so the declared output spec and the produced table come from
 * the same mapper. When an input port exists, its object is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.flatten;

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

class FlattenNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(FlattenNodeModel.class);
    private final FlattenNodeSettings nodeSettings = new FlattenNodeSettings();

    protected FlattenNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // build URL
        ConfigPortObjectSpec configPortObjectSpec = null;

        // The port layout decides where connection details come from; the same getNrInPorts check
        // later decides whether a second output is returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/misc/flatten";
        // The endpoint path is appended to the server URL by plain string concatenation.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // build body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent, with its file name and body supplied by Utils from the
        // stored path.
        bodyBuilder.addFormDataPart(
                "fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        // flattenOnlyForms is sent only when its enable flag is set, so with the flag off the
        // request carries just the file.
        if (nodeSettings.flattenOnlyFormsEnabled()) {
            bodyBuilder.addFormDataPart("flattenOnlyForms", String.valueOf(nodeSettings.flattenOnlyForms()));
        }
        requestBody = bodyBuilder.build();

        // configure client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added before the logging interceptor below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // HEADERS level logs request and response lines and headers but not bodies, so the
        // uploaded PDF stays out of the debug log, and the API key header is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress. For example, 3 MB of 6 MB
        // written reports 0.5 on the sub-monitor, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5d);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            double progress = (double) bytesWritten / contentLength;
            uploadProgress.setProgress(progress,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                            + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // Asks the server for a PDF; the same type is handed to the mapper when the response is
        // read.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A failed status becomes an IOException carrying the code and, when present, the response
        // body text, e.g. "Encountered HTTP status 400: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the resultFormat setting converts the response into the output
        // table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        // The second output is the incoming port object, passed through unchanged.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, which drops the name of the
        // missing field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // provide more detailed message
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes from the same mapper and response type used in execute.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
    
    /**
     * Nothing besides the settings is kept between runs, so there is nothing to load or save here.
     */
    @Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

    @Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here. Missing keys fall back to defaults when loaded, and
     * required values are checked in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No results are cached, so reset has nothing to clear.
     */
    @Override
    protected void reset() {}

    /**
     * Fixed type used both for the accept header and for mapping the response.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
