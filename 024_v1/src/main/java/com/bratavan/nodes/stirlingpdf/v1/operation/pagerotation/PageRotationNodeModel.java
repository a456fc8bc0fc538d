/*
 * Runs the rotation operation by sending one multipart POST to a fixed API path. The server URL
 * and any extra request interceptors come from the config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. The form carries the chosen file,
 * the rotation value and, only when enabled, the comparator. The response is requested as
 * text/plain and turned into a table by the mapper selected in the settings. configure and execute
 * share one settings instance and the same output-port arrangement, in which an incoming config
 * object is forwarded as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagerotation;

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
 * This is the model implementation of PageRotation.
 * Page rotation
 *
 */
class PageRotationNodeModel extends NodeModel {
    

    // the logger instance
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(PageRotationNodeModel.class);

    /**
     * Refreshed by loadValidatedSettingsFrom; both configure and execute read from it.
     */
    private final PageRotationNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     * @param inPorts node input ports
     * @param outPorts node output ports
     */
    protected PageRotationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    
        nodeSettings = new PageRotationNodeSettings();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("deprecation")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the node runs standalone on the default server configuration;
        // otherwise port 0 is cast to a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/filter/filter-page-rotation";
        // The base URL and the path are joined as plain strings. HttpUrl.parse returns null when
        // the joined text is not a valid http or https URL, so a malformed server URL fails here
        // with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    
        final HttpUrl url = urlBuilder.build();
    
        RequestBody requestBody = RequestBody.create(new byte[0], null);
    
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The part is named fileInput, and Utils derives both its file name and its body from the
        // stored path.
        bodyBuilder.addFormDataPart("fileInput",
            Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // The comparator is sent only when its checkbox was ticked. Rotation is always sent, as a
        // decimal string such as "90".
        if (nodeSettings.comparatorEnabled()) {
            bodyBuilder.addFormDataPart("comparator", String.valueOf(nodeSettings.comparator()));
        }
        bodyBuilder.addFormDataPart("rotation", String.valueOf(nodeSettings.rotation()));
    
        requestBody = bodyBuilder.build();
            
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // Logs request and response lines and headers, but not bodies, at debug level. The API key
        // header has its value masked so the key does not appear in the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        
        // The upload is given half of the node's progress range. The wrapper reports bytes written
        // against the total length: for example, 2,000,000 of 8,000,000 bytes sets the
        // sub-progress to 0.25, with a message built from both sizes in SI units.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) ->
            uploadProgress.setProgress((double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " +
                    Utils.humanReadableByteCountSI(contentLength)));
        
        requestBuilder.method("POST", requestBody);
    
        // The Accept header matches the text/plain type that the mapper later uses to build the
        // table.
        requestBuilder.header("accept", getResponseType());
    
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        
        // Blocks until the response headers arrive; the body is read afterwards, either by the
        // mapper or by the error branch.
        final Response response = call.execute();

        // Any non-2xx status becomes an IOException that fails the node. It carries the status
        // code and, when the body is non-empty, the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same mapper and response type that configure used produce the table, so the output
        // matches the spec declared there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType()); 

        // Mirrors configure: the table alone when there is no input port, otherwise the incoming
        // config object is forwarded unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    private String getResponseType() {
        return "text/plain";
    }

    /** {@inheritDoc} */
    @SuppressWarnings("deprecation")
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so an unconfigured node shows
        // a prompt rather than the first missing field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the selected mapper for text/plain, the same pairing execute uses,
        // without contacting the server.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to load
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to save
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        // Nothing is rejected at load time because validateSettings is empty; required values are
        // checked later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    
    /** 
     * {@inheritDoc} 
     */
    @Override
    protected void reset() {
    }

}
