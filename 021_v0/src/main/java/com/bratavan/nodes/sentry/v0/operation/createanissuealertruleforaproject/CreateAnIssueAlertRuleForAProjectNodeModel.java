/*
 * Sends a POST request that creates an alert rule under an organization and project, then turns
 * the JSON reply into a table. The server URL and extra interceptors come from the configuration
 * on the input port. configure validates the settings and derives the output spec from the chosen
 * response mapper. execute builds the URL from the two identifiers, posts the body, fails on a
 * non-successful status, and maps the response. loadValidatedSettingsFrom fills the settings
 * object, and saveSettingsTo writes the same object back.
 */
package com.bratavan.nodes.sentry.v0.operation.createanissuealertruleforaproject;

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

/**
 * This is the model implementation of CreateAnIssueAlertRuleForAProject. Create an issue alert rule for a project.
 */
class CreateAnIssueAlertRuleForAProjectNodeModel extends NodeModel {
    /**
     * Receives the HTTP traffic log at debug level through the logging interceptor built in
     * execute.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateAnIssueAlertRuleForAProjectNodeModel.class);

    private final CreateAnIssueAlertRuleForAProjectNodeSettings nodeSettings = new CreateAnIssueAlertRuleForAProjectNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CreateAnIssueAlertRuleForAProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("boxing")
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec)
            throws Exception {

        // Without an input port the default configuration is used; the factory shown always
        // creates one port, so the incoming config spec is read.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        //
        // Prepare URL
        //
        var path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/rules/";
        // Each identifier is encoded before substitution, and configure rejects null or empty
        // values. For example, organization "acme" and project "web" give
        // /api/0/projects/acme/web/rules/ when encoding leaves plain letters as they are.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        // The server URL is joined directly to a path that starts with "/".
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        //
        // Prepare request body
        //
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);
        // The stored body text is sent verbatim as application/json, replacing the empty body
        // created on the line before.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        //
        // Prepare REST call
        //
        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the configuration are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(
            logMessage -> LOGGER.debug(logMessage) // can be any logger instance (e.g. Log4j, Slf4J)
        );
        // BODY level logs request and response lines, headers and bodies; the Authorization header
        // value is masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as sent on the connection.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Uses the same media type that is passed to the mapper below, so the accept header and
        // the parsing agree.
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call; the thread blocks here until the response arrives.
        final var response = call.execute();
        // Any status outside 200–299 becomes an IOException. For example, a 400 reply with a body
        // gives "Encountered HTTP status 400: " followed by that body, while an empty body gives
        // only the status.
        if (!response.isSuccessful()) {
            var msg = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                msg += ": " + responseBody;
            }
            throw new IOException(msg);
        }
        // The mapper chosen by the resultFormat setting builds the output table from the response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        //
        // Collect output
        //
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inData[0]};
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Every validation failure is replaced by this one generic message, so the field named
            // in the original message is not shown.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper execute uses, so the columns at configure time and
        // at execute time match.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // response
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // No internals to load.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // No internals to save.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes the current values held by the shared settings object.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Settings are validated in configure().
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Loading reads each key with a default, so absent keys do not fail here.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing to clear, because the model keeps no state between runs apart from its settings.
     */
    @Override
    protected void reset() {
    }

    /**
     * One fixed media type, used both for the accept header and for mapping the response.
     */
    private String getResponseType() {
        return "application/json";
    }
}
