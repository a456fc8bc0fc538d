/*
 * Runs one HTTP GET against the project stats endpoint and turns the response into a table.
 * execute resolves the server URL and interceptors from the input configuration spec, fills the
 * two path segments, and adds each optional query parameter only when its flag is set. It then
 * sends the request and, on success, hands the response to the selected mapper. configure
 * validates the same settings and asks the mapper for the output table spec before execution. Both
 * methods return the input configuration unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforaproject;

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
 * This is the model implementation of RetrieveEventCountsForAProject.
 */
class RetrieveEventCountsForAProjectNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveEventCountsForAProjectNodeModel.class);

    /**
     * Filled only through loadValidatedSettingsFrom, so execute and configure see the values the
     * dialog last saved.
     */
    private final RetrieveEventCountsForAProjectNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected RetrieveEventCountsForAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new RetrieveEventCountsForAProjectNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port, the default configuration spec supplies the server URL and
        // interceptors; otherwise the spec of the incoming configuration object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        // The braced placeholders are replaced literally. Each value is encoded first, so
        // characters such as a slash in a slug stay within its own path segment.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/stats/";
        path= path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path= path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        
        
        // The base URL comes from the configuration spec, and the encoded path is appended to it
        // as plain text before parsing.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
        
        // Each parameter is added only when its flag is set. For example, with stat enabled as
        // "received" and resolution enabled as "1h", the query becomes
        // stat=received&resolution=1h, and since and until are left out even if they hold text.
        if(nodeSettings.statEnabled()) {
            urlBuilder.addQueryParameter("stat", String.valueOf(nodeSettings.stat()));
        }
        
        if(nodeSettings.sinceEnabled()) {
            urlBuilder.addQueryParameter("since", String.valueOf(nodeSettings.since()));
        }
        
        if(nodeSettings.untilEnabled()) {
            urlBuilder.addQueryParameter("until", String.valueOf(nodeSettings.until()));
        }
        
        if(nodeSettings.resolutionEnabled()) {
            urlBuilder.addQueryParameter("resolution", String.valueOf(nodeSettings.resolution()));
        }
        
        HttpUrl url = urlBuilder.build();
        
        final RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are registered before the logging interceptor. Because
        // logging is a network interceptor, it records the request after those interceptors have
        // changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Full request and response bodies go to the node logger at debug level, with the
        // Authorization header value hidden.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(text -> LOGGER.debug(text));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET with a null body, which OkHttp requires for this method.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // A non-2xx status becomes an IOException that carries the code and, when the body has
        // text, that text. For example, a 404 with body "Not found" gives "Encountered HTTP status
        // 404: Not found".
        if (!response.isSuccessful()) {
            String message =  "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper chosen by the stored result-format identifier reads the response; the same
        // response type is passed here and in configure, so the table matches the spec announced
        // there.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        
        // The incoming configuration object is passed on unchanged, so downstream nodes can reuse
        // the same connection settings.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The specific field message is replaced with a general one, so before configuration the
        // node only reports that it still needs to be configured.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The output spec is known before execution because the mapper builds it from the response
        // type alone.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
        // Writes whatever the buffer currently holds, including values of disabled optional
        // parameters.
        nodeSettings.saveSettingsTo(settings);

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
        // No separate validation runs before loading, because validateSettings above accepts
        // everything; the checks happen later in configure and in the dialog.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * The one media type used both as the accept header and as the input for the mapper's table
     * and spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
