/*
 * Sends an HTTP DELETE for one team of one organization and turns the response into an output
 * table. The base URL and client interceptors come from the incoming config spec, or a default
 * spec when the node has no input ports. The two identifiers, taken from the settings, are
 * percent-encoded into the path. A non-success status is raised as an IOException. configure
 * validates the settings and uses the same response mapper to announce the table spec that execute
 * later produces.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteateam;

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

class DeleteATeamNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteATeamNodeModel.class);

    private final DeleteATeamNodeSettings nodeSettings = new DeleteATeamNodeSettings();

    protected DeleteATeamNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // check connected inputs
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the URL and interceptors. Otherwise
        // the spec of the first input object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        // derive base server url
        String serverUrl = configPortObjectSpec.getUrl();

        // replace path templates
        String path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/";
        // Each identifier is encoded before substitution, so a slash or space cannot change the
        // path shape. For example, organization "acme" and team "backend" give
        // "/api/0/teams/acme/backend/". String.valueOf turns a null value into the text "null".
        path = path.replace("{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{team_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));

        // HttpUrl.parse returns null for a string it cannot parse, so serverUrl must be a full
        // http or https URL for newBuilder to succeed.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // build body
        RequestBody requestBody = null;

        // build OkHttp3 client
        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        // The config spec's interceptors are added first. The logging interceptor is then added as
        // a network interceptor, so it sees the request after they have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // add logging interceptor
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        // BODY level logs headers and bodies at debug level. The next line masks the Authorization
        // header value in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp accepts a null body for DELETE, so no request body is sent.
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the response arrives. Network failures surface here as
        // IOException.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For a failed call, the error body is read once and appended. For example, a 404
            // gives "Encountered HTTP status 404: " followed by the body text.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The output array must match the port count: just the table without an input, or the
            // table plus the unchanged input object.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e1) {
            // Any specific validation message is replaced with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // provide output table and output/inPorts
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // No internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // No internals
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
        // No internals
    }

    private String getResponseType() {
        return "";
    }

}
