/*
 * Uploads an image file to `/api/image-upload` as a multipart form POST, then maps the response
 * into a KNIME table. The server URL and interceptors come from the optional config input, or from
 * the default spec when there is none. The request body is wrapped in a counting body, so bytes
 * written during the synchronous call drive a progress bar. A status outside the success range
 * fails the node with an `IOException`. As in the other operation nodes, an input object is passed
 * through as the second output, and `configure` returns the matching spec layout.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromfile;

import com.bratavan.nodes.klaviyo.CountingRequestBody;
import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class UploadImageFromFileNodeModel extends WebUINodeModel<UploadImageFromFileNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadImageFromFileNodeModel.class);

    protected UploadImageFromFileNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UploadImageFromFileNodeSettings.class);
    }

    protected UploadImageFromFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UploadImageFromFileNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final UploadImageFromFileNodeSettings modelSettings)
        throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final var path = "/api/image-upload";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl requestUrl = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // FORM type produces a multipart/form-data body; each part below becomes one named form
        // field.
        final var multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        // The file part always gets its filename and content from the `file` setting.
        multipartBuilder.addFormDataPart("file", Utils.getFilename(modelSettings.file), Utils.getRequestBody(modelSettings.file));

        // The name and hidden fields are sent only when their enabled flags are set, so the server
        // receives no field at all for a disabled option.
        if (modelSettings.nameEnabled) {
            multipartBuilder.addFormDataPart("name", String.valueOf(modelSettings.name));
        }
        if (modelSettings.hiddenEnabled) {
            multipartBuilder.addFormDataPart("hidden", String.valueOf(modelSettings.hidden));
        }

        requestBody = multipartBuilder.build();

        final var builder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(builder);

        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // HEADERS level logs only request and response lines and headers, so the image bytes never
        // reach the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("Authorization");
        builder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient httpClient = builder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);

        exec.setProgress("Sending request");

        // Upload progress fills half of the node's progress range. The callback reports
        // `bytesWritten / contentLength`: for example, 2,500,000 of 5,000,000 bytes gives 0.5 of
        // this sub-progress, with a message such as the two SI byte counts joined by " / ".
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody,
            (final long bytesWritten, final long contentLength) -> uploadProgress.setProgress((double)bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));

        // The counting wrapper, not the bare multipart body, must be the one attached here, or no
        // progress is reported.
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final var call = httpClient.newCall(request);

        exec.setProgress("Receiving response");
        // Progress callbacks fire during this call while the body is written, before the response
        // arrives.
        final var response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // Reads the whole error body so the server's explanation becomes part of the failure
            // message.
            final var responseContent = response.body().string();
            if (responseContent != null && !responseContent.isEmpty()) {
                message += ": " + responseContent;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UploadImageFromFileNodeSettings modelSettings)
        throws InvalidSettingsException {

        // Rejects missing required settings before the response spec is built.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
