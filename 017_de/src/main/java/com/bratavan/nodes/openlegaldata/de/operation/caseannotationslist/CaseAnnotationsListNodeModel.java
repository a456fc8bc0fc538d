/*
 * Sends one GET request to the server's /case_annotations/ endpoint and turns the response into a
 * table. The server URL and any client interceptors come from the first input port's config spec,
 * or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. Query parameters come
 * from the settings object, and each is added only when its enabled flag is set. configure and
 * execute pick the same response mapper and the same output layout, so the specs promised at
 * configure time match the tables produced. When there is an input, its object is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

@SuppressWarnings("restriction")
class CaseAnnotationsListNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging interceptor's lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseAnnotationsListNodeModel.class);

    /**
     * Holds every option this model reads; loadValidatedSettingsFrom fills it and saveSettingsTo
     * writes it back.
     */
    private final CaseAnnotationsListNodeSettings nodeSettings = new CaseAnnotationsListNodeSettings();

    protected CaseAnnotationsListNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Chosen by port count rather than input content, so a node built without inputs never
        // touches inObjects.
        final ConfigPortObjectSpec configPortObjectSpec; //forward parameter or use default config
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/case_annotations/";

        // The path is appended directly to the configured URL, so a URL ending in a slash yields a
        // double slash before case_annotations.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // A value is sent only when its flag is set, whatever it holds. For example, belongs_to
        // enabled with "5", label disabled and limit enabled with 10 gives ?belongs_to=5&limit=10.
        if (nodeSettings.belongsToEnabled()) {
            urlBuilder.addQueryParameter("belongs_to", String.valueOf(nodeSettings.belongsTo()));
        }

        if (nodeSettings.labelEnabled()) {
            urlBuilder.addQueryParameter("label", String.valueOf(nodeSettings.label()));
        }

        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        // Interceptors from the config are registered first, so the logging interceptor added
        // below sees the request they produce.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // As a network interceptor at BODY level, it logs full request and response bodies. The
        // Authorization header value is masked in those logs.
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // GET carries no body, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same response type that is later handed to the mapper, so the
        // server's format and the parser agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any non-2xx status stops the node. The error message carries the status code and, when
        // it is non-empty, the response body, e.g. "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();

            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }

            throw new IOException(message);
        }

        // The mapper is resolved from the configured result format and reads the whole response
        // here.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order must match the spec array returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason is not
        // shown to the user.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper lookup as execute; an unknown result format fails here before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Persistence is delegated, so the settings keys live only in the settings class.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Delegates to the settings class; validateSettings above checks nothing, so loading alone
        // decides which values are accepted.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The accept header, the mapper's spec and its table all read this one value.
     */
    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
