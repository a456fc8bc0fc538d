/*
 * Sends one GET request that lists the client keys of a project and turns the JSON reply into a
 * table. configure validates the settings and derives the output spec from the chosen response
 * mapper. execute builds the URL from the connection spec, the two path values and the optional
 * cursor and status query parameters, then sends the request and maps the response. Both methods
 * read a single settings object filled by loadValidatedSettingsFrom, and nothing else is kept
 * between runs.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsclientkeys;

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
 * This is the model implementation of ListAProjectsClientKeys.
 * List client keys bound to a project.
 *
 **/
class ListAProjectsClientKeysNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsClientKeysNodeModel.class);

    /**
     * Holds the current configuration; loadValidatedSettingsFrom fills it before configure or
     * execute read it.
     */
    private final ListAProjectsClientKeysNodeSettings nodeSettings = new ListAProjectsClientKeysNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListAProjectsClientKeysNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**{@inheritDoc}*/
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT connection spec replaces the one read from the first
        // input.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its URL-encoded value; for organization acme and project
        // web the path becomes /api/0/projects/acme/web/keys/.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/keys/";
        // template substitution
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.projectIdOrSlug())));

        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
        // and newBuilder then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A query parameter is added only when its checkbox was ticked; otherwise any stored text
        // is ignored.
        if (this.nodeSettings.cursorEnabled()) {
            urlBuilder.addQueryParameter("cursor", String.valueOf(this.nodeSettings.cursor()));
        }
        if (this.nodeSettings.statusEnabled()) {
            urlBuilder.addQueryParameter("status", String.valueOf(this.nodeSettings.status()));
        }

        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, and OkHttp's Request.Builder.method rejects a non-null
        // body for GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs the headers and the full body of each request and reply, at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs each request as it goes over the network, after the
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks for JSON, the same type the mapper is given below.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; connection failures surface as an IOException from
        // execute.
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node; a 404 with a non-empty body gives
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response, with the same response type that
        // configure used for the spec.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input connection object is returned as it is, after the table.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**{@inheritDoc}*/
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any specific validation message is replaced by one general prompt to configure the
            // node.
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec is known before execution because it depends only on the chosen mapper
        // and the fixed response type.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Reads with defaults, so missing keys do not throw; validateSettings above accepts any
        // settings, so the required values are checked only in configure.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON; used both for the accept header and by the mapper for its spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
