/*
 * Performs the translation as one multipart HTTP POST to the /v2/document endpoint and turns the
 * reply into a table. execute takes the connection settings from the first input port's spec, or
 * from the default when the node has no input ports. It builds the form from the shared settings
 * object, sends the request through an OkHttp client carrying the config's interceptors plus
 * header logging, and reports upload progress. A successful response goes through the selected
 * mapper. configure validates the same settings and returns the mapper's spec, and when an input
 * port exists, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.deepl.v2.operation.translatedocument;

import com.bratavan.nodes.deepl.v2.CountingRequestBody;
import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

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
 * Node model for the 'v2/document' DeepL node
 */
class TranslateDocumentNodeModel extends NodeModel {
    /**
     * Receives the HTTP header log lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(TranslateDocumentNodeModel.class);

    // node settings
    private final TranslateDocumentNodeSettings nodeSettings = new TranslateDocumentNodeSettings();
    
    /**
     * New model with the given input and output port types.
     *
     * @param inPorts Input port types
     * @param outPorts Output port types
     */
    protected TranslateDocumentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // get in ConfigPortObjectSpec object
        ConfigPortObjectSpec configPortObjectSpec;
        // Node variants without an input port fall back to the built-in default connection
        // settings.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        // build request 
        final String path = "/v2/document";
        // The configured base URL is joined with the path as plain text; if OkHttp cannot parse
        // the result, parse returns null and the next line throws a NullPointerException.
        final HttpUrl parsedUrl = HttpUrl.parse(configPortObjectSpec.getUrl() + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        
        HttpUrl url = urlBuilder.build();
        
        // request body
        RequestBody body = RequestBody.create(new byte[0], null);
        // target_lang and file are always sent; every other field is sent only when its enabled
        // flag is set, so disabled values stay saved but never reach the server.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        if(nodeSettings.sourceLangEnabled()) multipartBuilder.addFormDataPart("source_lang", String.valueOf(nodeSettings.sourceLang()));
        multipartBuilder.addFormDataPart("target_lang", String.valueOf(nodeSettings.targetLang()));
        // The file part takes its name and content from Utils, based on the configured file.
        multipartBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));
        if(nodeSettings.filenameEnabled()) multipartBuilder.addFormDataPart("filename", String.valueOf(nodeSettings.filename()));
        if(nodeSettings.outputFormatEnabled()) multipartBuilder.addFormDataPart("output_format", String.valueOf(nodeSettings.outputFormat()));
        if(nodeSettings.formalityEnabled()) multipartBuilder.addFormDataPart("formality", String.valueOf(nodeSettings.formality()));        
        if(nodeSettings.glossaryIdEnabled()) multipartBuilder.addFormDataPart("glossary_id", String.valueOf(nodeSettings.glossaryId()));
        body = multipartBuilder.build();
        
        // build HTTP client
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        
        // add interceptors
        configPortObjectSpec.addInterceptors(httpClientBuilder);
        
        // add interceptor for logging
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // Only request and response headers are logged, not bodies. The Authorization header is
        // redacted, and the network-level interceptor sees the headers as actually sent.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logging.redactHeader("Authorization");
        httpClientBuilder.addNetworkInterceptor(logging);
        
        final OkHttpClient client = httpClientBuilder.build();
        
        // build HTTP request
        final okhttp3.Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        

        // trigger request, and map/parse response
        exec.setProgress("Sending request");
        
        // Upload progress fills the first half of the node's progress bar.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5d);
        // Each write reports the bytes written so far. For example, 5 MB out of 10 MB gives 0.5 on
        // the sub-monitor, which is 0.25 overall, with a readable "sent / total" message.
        body = new CountingRequestBody(body, (bytesWritten, contentLength) -> {
        
            uploadProgress.setProgress(
                (double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        
        });
        
        // Installs the counting wrapper as the body, so progress comes from the bytes actually
        // streamed.
        requestBuilder.method("POST", body);
        
        // headers
        requestBuilder.header("accept", getResponseType());
        
        // build request/response
        final Request request = requestBuilder.build();
        // A new client and call are built on every execution; nothing is kept between runs.
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive, and the upload progress callbacks fire during
        // this call.
        Response response = call.execute();
        
        // abort on unsuccessful request
        if (!response.isSuccessful()) {
            // The message starts with the status code, for example "Encountered HTTP status 403",
            // and appends the response body text when it is non-empty.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // return table
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // return result
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        // check node configuration
        try {
            // Any validation error is replaced with one generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // return table spec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        // return result
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { 
        // intentionally empty; missing configuration is reported in configure
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Replaces the values in the shared settings object that execute and configure read.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    
    
    /**
     * A single fixed type used for both the accept header and the mapper, which keeps the request
     * and the parsing consistent.
     */
    private String getResponseType() { 
        return "application/json"; 
    }
}
