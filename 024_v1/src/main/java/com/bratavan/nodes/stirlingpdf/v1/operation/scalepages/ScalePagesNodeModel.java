/*
 * Runs a node that sends a PDF to a server's scale-pages endpoint and turns the reply into an
 * output table. configure validates the stored settings and asks the chosen response mapper for
 * the output spec. execute takes the server address from the optional config input port, or a
 * default when the node has no input ports. It then builds a multipart POST and reports upload
 * progress. A non-success status fails the node, and any other reply goes through the same mapper.
 * When a config port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scalepages;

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
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of ScalePages. This node allows for scaling the pages of a PDF file.
 */
class ScalePagesNodeModel extends NodeModel {

    /** Logger. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ScalePagesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
     * other state.
     */
    private final ScalePagesNodeSettings nodeSettings = new ScalePagesNodeSettings();

    /**
     * Create empty model.
     *
     * @param inPorts  input port types
     * @param outPorts output port types
     */
    protected ScalePagesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the built-in default configuration is used; otherwise the first
        // port's spec is cast to ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/v1/general/scale-pages";

        // HttpUrl.parse returns null when the combined string is not a valid http or https URL,
        // and newBuilder would then throw a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        var bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part takes its name and content from Utils; only the stored file reference is
        // passed in.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()), Utils.getRequestBody(this.nodeSettings.fileInput()));
        // An optional field is sent only when its enabled flag is set, and then as a string; for
        // example, a factor of "0.5" with its flag cleared is left out of the request entirely.
        if (this.nodeSettings.pageSizeEnabled()) {
            bodyBuilder.addFormDataPart("pageSize", String.valueOf(this.nodeSettings.pageSize()));
        }
        if (this.nodeSettings.scaleFactorEnabled()) {
            bodyBuilder.addFormDataPart("scaleFactor", String.valueOf(this.nodeSettings.scaleFactor()));
        }
        requestBody = bodyBuilder.build();

        var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added before the logging interceptor, which logs
        // headers only and hides the X-API-KEY value.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress range.
        var uploadProgress = exec.createSubProgress(0.5);
        // For example, 2,500,000 of 5,000,000 bytes written gives 0.5 of the sub-progress, which
        // is 25% overall, and the label reads the two sizes in SI units.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) ->
                uploadProgress.setProgress(
                        (double) bytesWritten / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)
                )
        );
        requestBuilder.method("POST", requestBody);
        // The same media type is passed to the mapper below, so the Accept header and the output
        // handling agree.
        requestBuilder.header("accept", this.getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies.
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node; for example, a 400 reply with body text
        // "bad" raises IOException "Encountered HTTP status 400: bad".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response mapper chosen in the settings turns the reply into the output table.
        final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The output layout matches the one configure declares: the table alone, or the table
        // followed by the config input passed through.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Asks the same mapper used in execute for the spec, so the declared and the produced
        // outputs match.
        final var responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // No implementation necessary
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // No implementation necessary
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File _nodeInternDir, final ExecutionMonitor _exec)
            throws IOException, CanceledExecutionException {
        // No implementation necessary
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Stores every field, including disabled optional values and their flags.
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO _settings) throws InvalidSettingsException {
        // No implementation necessary
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Takes stored values as they are; missing keys fall back to the settings class defaults.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Fixed media type that execute sends as the Accept header and that configure and execute both
     * pass to the mapper.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
