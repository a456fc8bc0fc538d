/*
 * Uploads a file to a release-files API endpoint and returns the reply as a table. execute builds
 * the endpoint path from the organization, project and version settings and sends the file as a
 * multipart POST to the server named by the incoming configuration. It then turns the JSON reply
 * into a table through the selected response mapper. configure validates the settings and predicts
 * the same table spec without any network call. The framework fills the settings object through
 * loadValidatedSettingsFrom, and both configure and execute read from it.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewprojectreleasefile;

import com.bratavan.nodes.sentry.v0.CountingRequestBody;
import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class UploadANewProjectReleaseFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadANewProjectReleaseFileNodeModel.class);
    
    private final UploadANewProjectReleaseFileNodeSettings nodeSettings;

    protected UploadANewProjectReleaseFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new UploadANewProjectReleaseFileNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Without an input port the default connection settings apply. Otherwise the URL and
        // client setup come from the incoming configuration object's spec.
        final ConfigPortObjectSpec configPortObjectSpec//
                = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT //
                        : (ConfigPortObjectSpec) inObjects[0].getSpec();

                final String serverUrl = configPortObjectSpec.getUrl();

                // Each placeholder is replaced by its path-encoded setting, and String.valueOf
                // turns a null setting into the text "null". Example: with organization acme,
                // project web and version 1.0, and an encoder that leaves such plain characters
                // alone, the path ends in /projects/acme/web/releases/1.0/files/.
                String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/files/";
                path = path.replace("{organization_id_or_slug}",
                        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
                path = path.replace("{project_id_or_slug}",
                        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
                path = path.replace("{version}",
                        Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

                // If HttpUrl cannot parse the server URL, parse returns null and the chained
                // newBuilder call throws NullPointerException, which fails the node.
                final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

                final HttpUrl url = urlBuilder.build();

                // create body
                RequestBody requestBody = RequestBody.create(new byte[0], null);

                // The file part is always added. The name, dist and header parts are added only
                // when their checkbox was ticked, so an unticked value is left out entirely rather
                // than sent empty.
                final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                bodyBuilder.addFormDataPart("file", //
                        Utils.getFilename(nodeSettings.file()), //
                        Utils.getRequestBody(nodeSettings.file()));
                if (nodeSettings.nameEnabled()) {
                    bodyBuilder.addFormDataPart("name", //
                            String.valueOf(nodeSettings.name()));
                }
                if (nodeSettings.distEnabled()) {
                    bodyBuilder.addFormDataPart("dist", //
                            String.valueOf(nodeSettings.dist()));
                }
                if (nodeSettings.headerEnabled()) {
                    bodyBuilder.addFormDataPart("header", //
                            String.valueOf(nodeSettings.header()));
                }
                requestBody = bodyBuilder.build();

                final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

                // Interceptors must be added before build runs, because the built OkHttpClient no
                // longer takes new ones.
                configPortObjectSpec.addInterceptors(clientBuilder);

                final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                // keep credentials out of the debug log
                loggingInterceptor.redactHeader("Authorization");
                // As a network interceptor it logs request and response headers as they pass over
                // the wire, and only at debug level.
                clientBuilder.addNetworkInterceptor(loggingInterceptor);

                final OkHttpClient client = clientBuilder.build();

                final Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);

                exec.setProgress("Sending request");
                // The upload's progress covers half of the node's progress range.
                final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
                // Wrapping the body reports each chunk as it is written. With 5 MB written of a 10
                // MB body, the sub-progress reads 0.5, which is 0.25 of the whole node.
                requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
                    uploadProgress.setProgress(bytesWritten / (double) contentLength,
                            () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
                });

                requestBuilder.method("POST", requestBody);

                // Asks for JSON, the same type that is passed to the response mapper below.
                requestBuilder.header("accept", getResponseType());

                final Request request = requestBuilder.build();
                final Call call = client.newCall(request);

                exec.setProgress("Receiving response");
                // execute blocks until the body has been sent and the response arrives; meanwhile
                // the upload callback keeps updating progress.
                final Response response = call.execute();

                // Any status outside 200–299 fails the node. For example, a 404 with body
                // {"detail":"x"} becomes "Encountered HTTP status 404: {"detail":"x"}", and an
                // empty body leaves only the status part.
                if (!response.isSuccessful()) {
                    String message = "Encountered HTTP status " + response.code();
                    final String bodyString = response.body().string();
                    if (bodyString != null && !bodyString.isEmpty()) {
                        message += ": " + bodyString;
                    }
                    throw new IOException(message);
                }

                final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                        getResponseType());

                // The input configuration object is passed on unchanged as the second output.
                return getNrInPorts() == 0 ? //
                        new PortObject[] { responseTable } //
                        : new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * Any validation error is replaced by one generic message, so the detail from validateSettings
     * does not reach the user. The spec comes from the same mapper and response type that execute
     * uses, so downstream nodes see the columns the table will have.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? //
                new PortObjectSpec[] { responseSpec } //
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * Nothing but the settings is kept between sessions, so both internals hooks are empty.
     */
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

    /**
     * Performs no checks here; configure and the dialog's save call validateSettings instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    
    /**
     * Single source for the media type. It is used for the Accept header, for the spec in
     * configure and for the mapping in execute, so these three stay in agreement.
     */
    private String getResponseType() {
        return "application/json";
    }
}
