/*
 * Sends one HTTP PUT request that updates a project's monitor and turns the JSON reply into a
 * KNIME table. Connection details and authentication come from the configuration on the input
 * port. The identifiers, body and result format come from the settings object, which
 * loadValidatedSettingsFrom fills. configure checks the settings and predicts the output spec from
 * the chosen mapper. execute sends the request and passes the response to that same mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitorforaproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateAMonitorForAProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAMonitorForAProjectNodeModel.class);

    private final UpdateAMonitorForAProjectNodeSettings nodeSettings = new UpdateAMonitorForAProjectNodeSettings();

    protected UpdateAMonitorForAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // extract specs
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the built-in default configuration is used. The factory in this
        // package creates one input port, so it takes the else branch.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build url
        final String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its identifier after Utils.encodeUrlPathComponent. For
        // example, the values acme, web and nightly give
        // /api/0/projects/acme/web/monitors/nightly/, which is then appended to the server URL.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/monitors/{monitor_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // prepare request
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        requestBody = RequestBody.create(nodeSettings.body(),
                MediaType.parse("application/json"));

        // Authentication interceptors from the configuration are added before logging. The logging
        // network interceptor at BODY level writes request and response bodies to the debug log
        // and hides the Authorization header value.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // apply authentications from config spec
        configPortObjectSpec.addInterceptors(clientBuilder);
        // add logging interceptor
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The same media type is later handed to the mapper, so the request and the parsing agree
        // on JSON.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // execute request
        exec.setProgress("Receiving response");
        // A non-success status becomes an IOException carrying the status code and any response
        // body, such as "Encountered HTTP status 404:" followed by the server's text. The node
        // then fails without output.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // process response
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output must match the port order from configure: the table first, then the unchanged
        // input configuration.
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // validate settings
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any specific validation message is replaced by one generic hint to configure the
            // node.
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        // The spec depends only on the mapper and the response type, so it is known before any
        // request is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    private String getResponseType() {
        return "application/json";
    }
}
