/*
 * Runs the node by building a DELETE request for one organization release from the stored settings
 * and the server URL of the incoming config. It sends the request synchronously with OkHttp and
 * turns the response into a table through the chosen response mapper. configure validates the
 * settings and predicts the output specs; execute follows the same port logic, so both return
 * their results in the same order. The config input is forwarded unchanged as the second output
 * for later nodes. Settings come in through loadValidatedSettingsFrom and go out through
 * saveSettingsTo; no internal state is saved.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationsrelease;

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

class DeleteAnOrganizationsReleaseNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnOrganizationsReleaseNodeModel.class);

    /**
     * Holds the values last loaded by loadValidatedSettingsFrom; both configure and execute read
     * from it.
     */
    private final DeleteAnOrganizationsReleaseNodeSettings nodeSettings;

    {
        nodeSettings = new DeleteAnOrganizationsReleaseNodeSettings();
    }

    protected DeleteAnOrganizationsReleaseNodeModel(final PortType[] inPorts,
                                                    final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config supplies the server URL.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // Placeholders are replaced with encoded values; for example, organization my-org and
        // version 1.0.0, if they need no escaping, give
        // /api/0/organizations/my-org/releases/1.0.0/, which is appended to the server URL as is.
        String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.getOrganizationIdOrSlug())));
        path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.getVersion())));

        // HttpUrl.parse returns null when the text is not a valid http or https URL, so a bad
        // server URL fails here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        final HttpUrl url = urlBuilder.build();

        // DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are registered before the logging interceptor is added as a
        // network interceptor, so the log shows the request as it goes out on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full request and response bodies through the node logger at
        // debug level.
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
        // Blocks the execution thread until the server answers.
        final Response response = call.execute();
        // Any status outside 200 to 299 becomes an IOException holding the code and the body text;
        // for example, 404 with body X gives "Encountered HTTP status 404: X", and an empty body
        // leaves only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // On success the mapper reads the response into the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message, so the node shows as
        // unconfigured; the specific reason appears only in the dialog.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper that execute uses, so the predicted and
        // actual columns agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings makes no checks, so any stored values load here; missing values are
        // caught later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {

        return "";
    }
}
