/*
 * Performs one GET request that lists the installations for the configured organization and turns
 * the JSON reply into a KNIME table. Settings arrive through loadValidatedSettingsFrom into the
 * model's own settings object. configure checks them and predicts the output spec from the chosen
 * response mapper. execute builds the URL from the connection spec on the input port, sends the
 * request through an OkHttp client, and hands the response to the same mapper. When an input port
 * exists, the input config object is forwarded unchanged as a second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsintegrationplatforminstallations;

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
 * @implNote This class provides part of the business logic and uses the node settings defined in {@link ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings}.
 */
class ListAnOrganizationsIntegrationPlatformInstallationsNodeModel
        extends
        NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(ListAnOrganizationsIntegrationPlatformInstallationsNodeModel.class);

    private final ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings nodeSettings = new ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings();

    protected ListAnOrganizationsIntegrationPlatformInstallationsNodeModel(
            final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts,
                outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection spec is used and only the table is returned;
        // the factory always supplies one port, so there the spec comes from the incoming config
        // object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
                    .getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        // The placeholder is replaced by the path-encoded ID; for an ID of 42 the path becomes
        // /api/0/organizations/42/sentry-app-installations/.
        String path = "/api/0/organizations/{organization_id_or_slug}/sentry-app-installations/";

        // organizationIdOrSlug
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(
                        String.valueOf(nodeSettings.organizationIdOrSlug())));

        // serverUrl plus path must form an absolute http or https URL, since HttpUrl.parse returns
        // null otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor after the spec's interceptors, it logs each request
        // as sent, including headers those interceptors added, and full bodies at debug level; the
        // Authorization value is masked.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // OkHttp requires a null body for GET, which requestBody is here.
        requestBuilder.method("GET",
                requestBody);

        requestBuilder.header("accept",
                getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 aborts the node with an IOException that carries the code
        // and, if present, the response text, e.g. "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up again from the current resultFormat and given the same media
        // type as in configure, so the table matches the spec announced there.
        BufferedDataTable responseTable = nodeSettings
                .getResponseMapper()
                .getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is reported with one generic message, so the user learns that the
        // node is unconfigured rather than which field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }

}
