/*
 * POSTs the configured JSON body to the "/smtp/blockedDomains" path of the server given by the
 * incoming config spec. The chosen response mapper then turns the reply into a table. configure
 * checks the settings and predicts the output spec from the same mapper, so that spec and execute
 * output agree. The input config object is passed through unchanged as the second output. Settings
 * live in one nodeSettings instance, filled by loadValidatedSettingsFrom and written by
 * saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.blocknewdomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * Node model of the "BlockNewDomain" node.
 */
class BlockNewDomainNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(BlockNewDomainNodeModel.class);
   
    private final BlockNewDomainNodeSettings nodeSettings = new BlockNewDomainNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected BlockNewDomainNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
        final ExecutionContext exec) throws Exception {
        // With no input port the DEFAULT spec is used; otherwise the incoming config object's spec
        // supplies both the server URL and the client interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smtp/blockedDomains";
        // The path is joined by plain string concatenation, so a server URL ending in a slash
        // produces a doubled slash. HttpUrl.parse returns null for an unparseable URL, which makes
        // newBuilder throw NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors to the builder before the logging interceptor, and
        // before build is called.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies at debug level. redactHeader masks only
        // the "api-key" header's value in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute is synchronous and blocks the node thread until the response headers arrive.
        final Response response = call.execute();
        // A non-2xx status becomes an IOException that carries the server's text. For example,
        // status 400 with body {"code":"x"} yields "Encountered HTTP status 400: {"code":"x"}",
        // and an empty body yields just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // This uses the same mapper and type argument as configure, so the table matches the spec
        // announced there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The output array length follows the port count: with an input port, the incoming
            // object is forwarded as-is as the second output.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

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
    
    
	@Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific "Result
        // Format" text never reaches the user from this path.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // mapper, and that exception is not wrapped like the one above.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    /**
     * Both configure and execute pass this value to the mapper, so changing it affects spec and
     * table together.
     */
    private String getResponseType() {
		return "";
	}
    
}
