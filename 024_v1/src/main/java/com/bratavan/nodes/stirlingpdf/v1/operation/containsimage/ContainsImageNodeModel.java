/*
 * Sends the configured PDF as a multipart POST to the server's filter-contains-image endpoint and
 * turns the plain-text reply into an output table. The server URL and any extra HTTP interceptors
 * come from the spec on the optional first input port, or from ConfigPortObjectSpec.DEFAULT when
 * the node has no inputs. Settings are loaded into one shared ContainsImageNodeSettings instance,
 * checked in configure, and read again in execute. The response mapper chosen in the settings
 * supplies both the configure-time table spec and the executed table. When a config port exists,
 * it is passed through unchanged as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containsimage;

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

class ContainsImageNodeModel extends NodeModel {

    /**
     * Receives the HTTP header log at debug level through the interceptor set up in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ContainsImageNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final ContainsImageNodeSettings nodeSettings = new ContainsImageNodeSettings();

    protected ContainsImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the node still runs, using the default server configuration.
        // Otherwise port 0 is assumed to carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // url
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/filter/filter-contains-image";
        HttpUrl url = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = url.newBuilder();

        url = urlBuilder.build();

        // request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // Every parameter travels in the form body, not the URL query.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        // The file part takes its filename and content from the stored path through Utils.
        multipartBodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        // With the checkbox off, the pageNumbers field is left out of the request entirely, even
        // though the settings still hold text such as "all".
        if (nodeSettings.pageNumbersEnabled()) {
            multipartBodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
        }

        requestBody = multipartBodyBuilder.build();

        // http client
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        // The interceptors from the config spec are registered before the logging interceptor.
        configPortObjectSpec.addInterceptors(httpClientBuilder);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // The X-API-KEY value is masked in the debug log, while all other headers are logged as
        // sent.
        logging.redactHeader("X-API-KEY");
        httpClientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = httpClientBuilder.build();

        // request
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        exec.setProgress("Sending request");
        // The first half of the node's progress tracks the upload. For example, 2,000,000 of
        // 8,000,000 bytes written gives 0.25 of the sub-progress, which is 0.125 overall.
        ExecutionMonitor subExec = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            subExec.setProgress((double) bytesWritten / contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                            + Utils.humanReadableByteCountSI(contentLength));
        });

        builder.method("POST", requestBody);
        // The same type is passed to the mapper below, so the requested format and the parsing
        // agree.
        builder.header("accept", getResponseType());

        Request request = builder.build();
        Call call = client.newCall(request);

        // response
        exec.setProgress("Receiving response");
        // Blocking call: the upload and the wait for the reply both happen here.
        Response response = call.execute();
        // A non-2xx status fails the node with an IOException such as "Encountered HTTP status
        // 500: <body text>". The body is left out of the message when it is empty.
        if (!response.isSuccessful()) {
            String httpExceptionMessage = "Encountered HTTP status " + response.code();
            String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                httpExceptionMessage += ": " + responseBodyString;
            }
            throw new IOException(httpExceptionMessage);
        }

        // The mapper reads the response body and builds the table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs matches the number of inputs: the table alone, or the table
        // followed by the untouched config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };

    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not reported here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Built from the same mapper and response type as in execute, so downstream nodes see a
        // spec that matches the executed table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * Nothing is kept between executions, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks happen at load time; stored values are accepted as they are and validated later in
     * configure.
     */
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
     * Fixed response type, used for both the accept header and the mapper.
     */
    private String getResponseType() {
        return "text/plain";
    }
}
