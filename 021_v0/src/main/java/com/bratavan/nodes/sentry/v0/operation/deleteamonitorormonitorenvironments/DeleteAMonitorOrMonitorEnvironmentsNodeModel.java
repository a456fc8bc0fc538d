/*
 * Sends a single HTTP DELETE for a monitor, built from the node settings plus the server URL and
 * interceptors carried by the incoming config port, and turns the response into a table. configure
 * validates the settings and reports output specs without contacting the server. execute fills the
 * URL path, optionally adds environment query parameters, sends the request synchronously, fails
 * on a non-success status, and maps the response with the selected ResponseMapper. The incoming
 * config object is passed through as the second output so later nodes reuse the same connection
 * setup.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironments;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class DeleteAMonitorOrMonitorEnvironmentsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(DeleteAMonitorOrMonitorEnvironmentsNodeModel.class);

    private final DeleteAMonitorOrMonitorEnvironmentsNodeSettings nodeSettings = new DeleteAMonitorOrMonitorEnvironmentsNodeSettings();

    protected DeleteAMonitorOrMonitorEnvironmentsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used; otherwise the spec of the config
        // port object at index 0 supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced by its encoded value. For example, organization "my-org"
        // and monitor "m1" give "/api/0/organizations/my-org/monitors/m1/".
        String path = "/api/0/organizations/{organization_id_or_slug}/monitors/{monitor_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each array element becomes its own repeated parameter. For example, {"prod","staging"}
        // yields "?environment=prod&environment=staging". With the flag off, no environment
        // parameter is added, whatever the array holds.
        if (nodeSettings.environmentEnabled()) {
            Arrays.stream(nodeSettings.environment())
                    .forEach(value -> urlBuilder.addQueryParameter("environment", value));
        }

        final HttpUrl url = urlBuilder.build();

        // DELETE is sent with no body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Whatever the config spec adds, such as authentication, is registered before the logging
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // logging
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies at debug level. The Authorization
        // header value is replaced in those log lines so credentials are not written to the log.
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
        // The call blocks until the response arrives. A network failure throws IOException, which
        // fails the node.
        final Response response = call.execute();

        // For any status outside 200–299, the response body text is appended to the message, for
        // example "Encountered HTTP status 404: {...}", and the node fails without producing a
        // table.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is resolved from the stored result-format identifier, the same way configure
        // resolves it, so the spec and the table come from one mapper.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The output order matches the factory: the table first, then the unchanged input config
        // object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with a single generic message, so the status line
        // asks for configuration rather than naming the field. The dialog shows the specific
        // message instead.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no state outside its settings, so loadInternals, saveInternals and reset have
     * nothing to do.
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
     * Nothing is checked when settings are loaded. Missing values are caught later, in configure.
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

    private String getResponseType() {
        return "";
    }
}
