package com.bratavan.nodes.stirlingpdf.v1.operation.addwatermark;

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
 * This is the model implementation of Add_Watermark.
 */
class AddWatermarkNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddWatermarkNodeModel.class);

    private final AddWatermarkNodeSettings nodeSettings = new AddWatermarkNodeSettings();

    protected AddWatermarkNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // retrieve Stirling-PDF Backend configuration coming from input port, otherwise use default
        ConfigPortObjectSpec configPortObjectSpec;
        // Zero input ports means there is no config port, so the built-in default backend is used.
        // Otherwise port 0 must carry a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // extract endpoint URL, this will be used to construct the request URL
        final String serverUrl = configPortObjectSpec.getUrl();

        // add operation-specific request path
        final String path = "/api/v1/security/add-watermark";

        // build the HTTP request URL
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // Placeholder. It is replaced by the built multipart body before the request is created.
        RequestBody body = RequestBody.create(new byte[0], null);

        final MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM); // for a MultipartBuilder, the type must be set
                // to multipart/* or multipart/form-data

        // add required body part for file input
        multipartBodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        
        // add required body part for watermark type
        multipartBodyBuilder.addFormDataPart("watermarkType", String.valueOf(nodeSettings.watermarkType()));
        
        // add optional body part for watermark text
        if (nodeSettings.watermarkTextEnabled()) {
            // Each optional part is added only when its enabled flag is set. A disabled parameter
            // is left out of the form entirely rather than sent empty. String.valueOf turns
            // numbers and booleans into form text, so true becomes "true" and 0 becomes "0".
            multipartBodyBuilder.addFormDataPart("watermarkText", String.valueOf(nodeSettings.watermarkText()));
        }
        
        // add optional body part for watermark image
        if (nodeSettings.watermarkImageEnabled()) {
            multipartBodyBuilder.addFormDataPart("watermarkImage", Utils.getFilename(nodeSettings.watermarkImage()), Utils.getRequestBody(nodeSettings.watermarkImage()));
        }
        
        // add optional body part for alphabet
        if (nodeSettings.alphabetEnabled()) {
            multipartBodyBuilder.addFormDataPart("alphabet", String.valueOf(nodeSettings.alphabet()));
        }
        
        // add optional body part for font size
        if (nodeSettings.fontSizeEnabled()) {
            multipartBodyBuilder.addFormDataPart("fontSize", String.valueOf(nodeSettings.fontSize()));
        }
        
        // add optional body part for rotation
        if (nodeSettings.rotationEnabled()) {
            multipartBodyBuilder.addFormDataPart("rotation", String.valueOf(nodeSettings.rotation()));
        }
        
        // add optional body part for opacity
        if (nodeSettings.opacityEnabled()) {
            multipartBodyBuilder.addFormDataPart("opacity", String.valueOf(nodeSettings.opacity()));
        }
        
        // add optional body part for width spacer
        if (nodeSettings.widthSpacerEnabled()) {
            multipartBodyBuilder.addFormDataPart("widthSpacer", String.valueOf(nodeSettings.widthSpacer()));
        }
        
        // add optional body part for height spacer
        if (nodeSettings.heightSpacerEnabled()) {
            multipartBodyBuilder.addFormDataPart("heightSpacer", String.valueOf(nodeSettings.heightSpacer()));
        }
        
        // add optional body part for custom color
        if (nodeSettings.customColorEnabled()) {
            multipartBodyBuilder.addFormDataPart("customColor", String.valueOf(nodeSettings.customColor()));
        }
        
        // add optional body part for convert PDF to image
        if (nodeSettings.convertPDFToImageEnabled()) {
            multipartBodyBuilder.addFormDataPart("convertPDFToImage", String.valueOf(nodeSettings.convertPDFToImage()));
        }
        body = multipartBodyBuilder.build();

        // build HTTP client and add the interceptors of the configuration
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // for network request debugging
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // HEADERS logs request and response lines and headers but no bodies, so the PDF bytes stay
        // out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        // As a network interceptor it logs the headers as they go on the wire, including those
        // OkHttp adds itself.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // build the HTTP request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // ... and set request method and body
        exec.setProgress("Sending request");
        // The upload gets half of this node's progress range. Example: 2 MB of 4 MB written gives
        // sub-progress 0.5, which is 0.25 of the whole node.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5d);

        // Wraps the multipart body so that each written chunk reports its byte counts. The same
        // counts feed the progress message through humanReadableByteCountSI.
        final RequestBody requestBody =
                new CountingRequestBody(body, (bytesWritten, contentLength) -> uploadProgress.setProgress(
                        (double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);

        // add accept header for the expected response type
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // fire the HTTP request, start execution
        exec.setProgress("Receiving response");
        // Blocks until the server answers. Upload progress fills while the body is being written.
        final Response response = call.execute();

        // check success status
        if (!response.isSuccessful()) {
            // A non-2xx status becomes an IOException carrying the status code and any body text,
            // e.g. "Encountered HTTP status 400: " followed by the server's text.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // retrieve the table from the ResponseMapper
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // With a config input port, the config object is passed through unchanged as a second
        // output. This array's length must match the out ports given to the constructor and the
        // specs returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // for configuration error check
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Every validation failure yields this same generic message. The specific reason from
            // validateSettings is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // retrieve the table spec from the ResponseMappers
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // These specs must mirror the objects returned by execute: one table, plus the unchanged
        // config spec when a config port exists.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to load – as model does not use internal data
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to save – as model does not use internal data
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to validate
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset – as model does not use internal data
    }

    // the content-type (file-type/media-type) of the response
    private String getResponseType() {
        // The same type is sent as the accept header and handed to the response mapper for both
        // spec and table, so the two always agree.
        return "application/pdf";
    }
}
