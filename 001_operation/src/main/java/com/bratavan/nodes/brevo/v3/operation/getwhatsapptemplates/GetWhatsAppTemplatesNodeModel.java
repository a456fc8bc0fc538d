/*
 * Sends one GET request to "/whatsappCampaigns/template-list" on the server URL taken from the
 * input config spec. Only settings whose enable flag is set are added as query parameters. The
 * JSON response is turned into a table by the selected ResponseMapper. configure validates the
 * settings and predicts the output spec from the same mapper, so downstream nodes can be set up
 * before execution. On the second output, execute returns the input config object unchanged.
 * nodeSettings is the only state, filled by loadValidatedSettingsFrom and read by configure and
 * execute.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsapptemplates;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetWhatsAppTemplatesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWhatsAppTemplatesNodeModel.class);

    private final GetWhatsAppTemplatesNodeSettings nodeSettings = new GetWhatsAppTemplatesNodeSettings();

    protected GetWhatsAppTemplatesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        // The factory in this package always creates one input port, so the else branch runs
        // there. The DEFAULT spec covers a model built with no inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/whatsappCampaigns/template-list";

        // serverUrl must be an absolute http or https URL. HttpUrl.parse returns null otherwise,
        // and the chained newBuilder call then fails.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


        // Disabled settings are left out of the URL entirely rather than sent as empty values, and
        // the builder percent-encodes values. For example, with only limit enabled at 50, the
        // query is "?limit=50".
        if (nodeSettings.startDateEnabled()) {
            urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        }


        if (nodeSettings.endDateEnabled()) {
            urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        }


        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }


        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }


        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }


        if (nodeSettings.sourceEnabled()) {
            urlBuilder.addQueryParameter("source", String.valueOf(nodeSettings.source()));
        }

        final HttpUrl url = urlBuilder.build();

        // The body stays null because OkHttp rejects a request body on GET with
        // IllegalArgumentException.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors before logging is attached. The logger is
        // registered as a network interceptor, so it sees the request as actually sent, including
        // headers the earlier interceptors add. The "api-key" header is redacted from the debug
        // log, while full bodies are still logged at BODY level.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The Accept header and the mapper below get the same media type from getResponseType, so
        // the parsed format matches what was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status ends execution with an IOException. The status code is included, and
        // so is the response body when it is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response straight into a table created through exec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input config object is passed through unchanged so that later nodes can reuse
            // the same connection setup.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced with one generic message, and the original
            // exception's detail is not carried over.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec depends only on the chosen mapper and the fixed response type, so it can
        // be known before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no internal state beyond its settings, so there is nothing to load or save
     * here.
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
     * Incoming settings are not checked here. Validation happens in configure, through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached between executions, so reset has nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * The fixed JSON media type is used both for the Accept header and for the mapper's getTable
     * and getSpec calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
