/*
 * Sends one HTTP DELETE to the reseller child-domain endpoint and turns the response into a table.
 * configure runs first: it validates the settings and reports the output specs. execute builds the
 * URL from the configuration port's server URL plus two encoded path segments. It then sends the
 * request through the port's interceptors and a body-logging interceptor, fails on a non-success
 * status, and hands the response to the chosen mapper. The incoming configuration object is
 * forwarded unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletechilddomain;

import com.bratavan.nodes.brevo.v3.Utils;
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

class DeleteChildDomainNodeModel extends NodeModel {

    /** The node logger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteChildDomainNodeModel.class);

    /*
     * Node Settings
     */
    private final DeleteChildDomainNodeSettings nodeSettings = new DeleteChildDomainNodeSettings();

    protected DeleteChildDomainNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always supplies one input, so this branch applies only to a model built
        // without inputs; the output then holds only the table.
        if (getNrInPorts() == 0) {
            // Fallback if the node has no input port:
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/reseller/children/{childIdentifier}/domains/{domainName}";

        // Each placeholder is replaced by its encoded value. The resulting path is
        // /reseller/children/, then the encoded identifier, then /domains/, then the encoded
        // domain name. configure rejects null or empty values before execution.
        path = path.replace("{childIdentifier}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));
        path = path.replace("{domainName}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.domainName())));
        // serverUrl plus path must form an absolute http or https URL; otherwise HttpUrl.parse
        // yields null and this line throws.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // DELETE is sent without a body, and OkHttp accepts a null body for this method.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration adds its own interceptors before the logging interceptor is attached
        // below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor( //
                message -> LOGGER.debug(message) //
        );
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug level, so the api-key header value is
        // replaced in those log lines.
        loggingInterceptor.redactHeader("api-key");
        // It is added as a network interceptor, so it sees the request as actually sent, including
        // headers added by earlier application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This is a blocking call on the node's execution thread, and it returns once the response
        // headers arrive.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For example, a 404 with body "x" raises
        // IOException "Encountered HTTP status 404: x".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper is picked by the stored result format and receives the same empty response
        // type that configure used, so the table matches the announced spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any specific validation message is replaced by a generic one. Because this check runs
        // before execute, execute can rely on both path values being non-empty.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // Passing the input spec through lets downstream nodes see the configuration before
            // execution.
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to load
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to save
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are validated in configure().
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks run here, so invalid values load without error and are reported only by
        // configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // Nothing to reset
    }

    private String getResponseType() {
        // The empty string is the response type passed to the mapper by both configure and
        // execute.
        return "";
    }
}
