/*
 * Sends a single HTTP DELETE built from the three configured identifiers to the server named by
 * the incoming configuration, then turns the response into a table with the mapper chosen in the
 * settings. Settings arrive through loadValidatedSettingsFrom into a settings object that both
 * configure and execute read. configure checks those settings and reports the output spec. execute
 * makes the network call, fails on any non-2xx status, and forwards the incoming configuration
 * object unchanged beside the table.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaclientkey;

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

class DeleteAClientKeyNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAClientKeyNodeModel.class);

    private final DeleteAClientKeyNodeSettings nodeSettings = new DeleteAClientKeyNodeSettings();

    protected DeleteAClientKeyNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default spec is used; otherwise the first input's spec supplies
        // the server URL and the client interceptors.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        // Placeholders are filled one at a time with values passed through
        // Utils.encodeUrlPathComponent. For example, organization acme, project web and key 42
        // give /api/0/projects/acme/web/keys/42/ if the encoding leaves those values unchanged.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/keys/{key_id}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.projectIdOrSlug())));
        path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.keyId())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // The DELETE is sent with no body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level the full request and response, including headers and bodies, go to the
        // node's debug log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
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
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException whose message holds the code and, when
        // present, the response body, e.g. "Encountered HTTP status 404: " followed by the body
        // text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response into a table; getResponseType supplies an empty response
        // type string.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
                this.getResponseType());
        // The incoming configuration object is passed on untouched as the second output, matching
        // the factory's port order.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Any validation message is replaced with one generic message asking the user to configure the
     * node. The output spec comes from the mapper without any request, and the input spec is
     * forwarded as the second output spec.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Stored settings are not checked here; required values are checked in configure and in the
     * dialog.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {

        return "";
    }

}
