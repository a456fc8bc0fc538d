/*
 * Executes the delete request. It reads the server URL and interceptors from the config port spec,
 * fills the release-file path from the stored settings, sends an HTTP DELETE with OkHttp, and
 * turns the response into a table through the selected response mapper. configure validates the
 * settings and reports the output table spec that the execute result has to match. A non-success
 * status code ends execution with an IOException carrying the status and the body. The incoming
 * config object is forwarded unchanged on the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaprojectreleasesfile;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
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
 * This is the model implementation of "Delete a Project Release's File".
 */
class DeleteAProjectReleasesFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAProjectReleasesFileNodeModel.class);

    private final DeleteAProjectReleasesFileNodeSettings nodeSettings =
            new DeleteAProjectReleasesFileNodeSettings();

    protected DeleteAProjectReleasesFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With no input port a default spec supplies the URL; otherwise the spec of the first
        // input object is used.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced by its encoded setting value. String.valueOf turns a null
        // setting into the text null, but configure has already rejected null or empty values.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/files/{file_id}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
        path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging as last interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // Full bodies go to the debug log, with the Authorization header value hidden so
        // credentials do not appear in it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // call.execute blocks until the response arrives; network failures surface as an
        // IOException from this call.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For example, a 404 with body {"detail":"Not found"} gives the message "Encountered
            // HTTP status 404: {"detail":"Not found"}"; an empty body leaves just the status.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result-format setting converts the successful response into the
        // first output table.
        final BufferedDataTable responseTable = nodeSettings
                .getResponseMapper()
                .getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {
                    responseTable
                };
        }

        return new PortObject[] {
                responseTable,
                inObjects[0]
            };
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic hint, so the user sees the
        // same text whichever field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, which keeps the
        // outputs of configure and execute consistent.
        final DataTableSpec responseSpec = nodeSettings
                .getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    responseSpec
                };
        }

        // The input spec is passed through unchanged as the second output spec, as execute does
        // with the port object.
        return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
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
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are read without checks here; missing values are caught later by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }
}
