/*
 * Sends one GET request for a project's rate limits and turns the response into an output table.
 * execute takes the server URL and interceptors from the optional config input, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It then fills the path and query
 * from the settings, runs the call through OkHttp and passes the response to the selected
 * ResponseMapper. configure builds the output specs from the same port-count rule, so the two
 * methods must change together.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectratelimits;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of ListProjectRateLimits.
 * List project rate limits.
 *
 */
class ListProjectRateLimitsNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(ListProjectRateLimitsNodeModel.class);

    private final ListProjectRateLimitsNodeSettings nodeSettings = new ListProjectRateLimitsNodeSettings();

    /** Constructor for the node model. */
    protected ListProjectRateLimitsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Without input ports the default config is used; otherwise port 0 must hold a
        // ConfigPortObjectSpec or the cast fails.
        final var configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/organization/projects/{project_id}/rate_limits";
        // The project id is path-encoded before it is substituted; for example, id "p1" gives
        // "/organization/projects/p1/rate_limits".
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));

        // Query parameters are added only for enabled options, in the order limit, after, before.
        // With only limit enabled at 100, the URL ends in "/rate_limits?limit=100". Values of
        // disabled options are ignored even when they are set.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }
        if (nodeSettings.beforeEnabled()) {
            urlBuilder.addQueryParameter("before", String.valueOf(nodeSettings.before()));
        }

        final HttpUrl url = urlBuilder.build();

        // OkHttp requires a null body for GET, so this stays null.
        RequestBody requestBody = null;

        // The config spec adds its own interceptors first. The logger is a network interceptor, so
        // it logs the request as sent, bodies included, at debug level with the Authorization
        // header masked.
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocking call; a network failure comes out of it as an exception and fails execute.
        final Response response = call.execute();
        // Any status outside 2xx fails the node with the status code, plus the body text when
        // there is one, e.g. "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response as the same media type sent in the accept header and
        // builds the table from it.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // When a config input exists, it is forwarded unchanged as the second output, in the same
        // order configure declares.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * Any validation failure is replaced by one generic message, so the field-specific text from
     * validateSettings is not shown. The output specs follow the same port-count rule as execute.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * No state is kept between runs, so there is nothing to load, save or reset.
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
     * Accepts any settings here; the required-field checks run in configure and in the dialog.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Override base class behavior of validating settings.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One media type used both as the accept header and to tell the mapper how to read the
     * response and build its spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
