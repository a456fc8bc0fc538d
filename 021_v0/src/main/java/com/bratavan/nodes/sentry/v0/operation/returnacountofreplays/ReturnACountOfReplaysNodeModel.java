/*
 * Sends one HTTP GET to the organization's replay-count endpoint and turns the response into a
 * table. execute gets the server URL and client interceptors from the config port spec, puts the
 * encoded organization id into the path, and adds each enabled filter as a query parameter. It
 * then requests JSON and hands a successful response to the selected ResponseMapper. configure
 * validates the settings and predicts the output specs with the same mapper. Settings enter and
 * leave through the shared nodeSettings object.
 */
package com.bratavan.nodes.sentry.v0.operation.returnacountofreplays;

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

class ReturnACountOfReplaysNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ReturnACountOfReplaysNodeModel.class);
    private final ReturnACountOfReplaysNodeSettings nodeSettings;

    protected ReturnACountOfReplaysNodeModel(final PortType[] inPorts,
                                             final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ReturnACountOfReplaysNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
                                   final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the URL and interceptors; otherwise
        // the spec of the incoming config object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/replay-count/";
        // The id is encoded as a single path segment so characters such as a slash cannot split
        // the path. String.valueOf turns a null id into the text "null".
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(
            nodeSettings.organizationIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.endEnabled()) {
            urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
        }
        if (nodeSettings.environmentEnabled()) {
            // Each array element becomes its own repeated parameter. For example, values prod and
            // dev yield environment=prod&environment=dev, and an empty array adds nothing.
            Arrays.stream(nodeSettings.environment())
                  .forEach(value -> urlBuilder.addQueryParameter("environment", value));
        }
        if (nodeSettings.startEnabled()) {
            urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
        }
        if (nodeSettings.statsPeriodEnabled()) {
            urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
        }
        if (nodeSettings.projectEnabled()) {
            Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
        }
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        final HttpUrl url = urlBuilder.build();
        
        // Stays null because OkHttp rejects a request body on a GET.
        RequestBody requestBody = null;
        
        final OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();
        // The config spec's interceptors are added first. The logging interceptor is then attached
        // as a network interceptor that writes full bodies to the debug log with the Authorization
        // header redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        
        // A non-2xx status becomes an IOException carrying the status and any body text. For
        // example, 404 with body "Not found" gives "Encountered HTTP status 404: Not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The selected mapper reads the response body into a table; the input config object is
        // forwarded unchanged as the second output.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec is derived from the same mapper and response type that execute uses, so
        // predicted and actual outputs agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no internal state beyond its settings, so there is nothing to load here or to
     * save in saveInternals.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
                                 final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
                                 final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Performs no checks, so any settings reach loadValidatedSettingsFrom. Problems surface when
     * configure calls validateSettings.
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
     * The single media type used for the accept header and for both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
