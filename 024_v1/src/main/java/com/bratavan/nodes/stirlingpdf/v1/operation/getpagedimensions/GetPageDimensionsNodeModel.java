/*
 * Sends one PDF to a server's page-dimensions endpoint and turns the reply into a table. execute
 * takes the server URL and request interceptors from the input config spec and posts the
 * configured file as a multipart form. It logs the request headers with the API key masked,
 * reports upload progress, and fails with the HTTP status when the call does not succeed.
 * configure validates the settings and derives the output spec from the selected mapper without
 * contacting the server. Both methods pass the input config through as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagedimensions;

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
 * Node model that uploads a PDF to the Stirling-PDF page-dimensions endpoint and returns the response as a table.
 */
class GetPageDimensionsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPageDimensionsNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final GetPageDimensionsNodeSettings nodeSettings = new GetPageDimensionsNodeSettings();

    /**
     * Constructs a new node model with the given input and output ports.
     * 
     * @param inPorts The input port types
     * @param outPorts The output port types
     */
    protected GetPageDimensionsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException if the HTTP request failed
     */
    @SuppressWarnings("resource")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports, the DEFAULT spec supplies the URL and interceptors; otherwise the
        // first input's spec does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/v1/analysis/page-dimensions";

        // The path is joined to the server URL by plain string concatenation.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // Builds a form with a single part named "fileInput", whose filename and content Utils
        // derives from the configured file path.
        var bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        requestBody = bodyBuilder.build();

        var clientBuilder = new OkHttpClient().newBuilder();
        // The spec adds its interceptors first; logging is registered as a network interceptor so
        // it sees the headers actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // The X-API-KEY header value is masked in the debug log.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload gets half of the node's progress. For example, 5 MB of 10 MB written reports 0.5
        // within the sub-progress, which is 0.25 overall.
        final var uploadProgress = exec.createSubProgress(0.5);
        // The body is wrapped after the multipart is built, so the byte count covers the whole
        // encoded form, including part boundaries.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double)bytesWritten / (double)contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The same response type is passed to the mapper in configure and execute, so the table
        // matches the spec announced earlier.
        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A blocking call on the executing thread.
        var response = call.execute();

        // A non-2xx status becomes an IOException carrying the code and any body text, for example
        // "Encountered HTTP status 500: " followed by the server's text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response and builds the output table.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws InvalidSettingsException if the node is not configured
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message, so the specific missing
        // field is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the mapper and the response type alone, so no request is made at
        // configure time.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Persistence goes straight through to the settings object; keys and defaults live there.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do.
    }

    /**
     * A single fixed type, used both as the accept header and as the mapper's input.
     */
    private String getResponseType() {
        return "application/json";
    }

}
