/*
 * Sends one POST request with a JSON body to the reseller child-credits endpoint of the server
 * described by the incoming config port, then turns the response into a table. configure validates
 * the settings and asks the selected response mapper for the output spec without contacting the
 * server. execute builds the URL from the child identifier, sends the stored body, fails on any
 * unsuccessful status, and hands the response to the same mapper. The config port object is passed
 * through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.addcredits;

import com.bratavan.nodes.brevo.v3.Utils;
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
 * The node model for adding credits to a reseller’s child account.
 *
 */
class AddCreditsNodeModel extends NodeModel {

    /**
     * Receives the full HTTP wire log from the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddCreditsNodeModel.class);

    private final AddCreditsNodeSettings nodeSettings = new AddCreditsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AddCreditsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        // With no input port, the built-in DEFAULT spec supplies the URL and interceptors;
        // otherwise they come from the spec of the first input object.
        ConfigPortObjectSpec configPortObjectSpec;
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/reseller/children/{childIdentifier}/credits/add";
        // The identifier is percent-encoded as a single path segment before substitution, so its
        // characters cannot change the path structure. For identifier 42 the path becomes
        // /reseller/children/42/credits/add. String.valueOf would turn a null identifier into the
        // text null, but configure rejects a null identifier first.
        path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));
        // The server URL and the path are joined by plain concatenation. HttpUrl.parse returns
        // null for a malformed result, which makes the newBuilder call throw.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        // The stored body text is sent unchanged with the application/json media type.
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first, and the logging interceptor is added
        // after them as a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Level.BODY logs both headers and bodies, so the api-key header value is redacted in the
        // debug log.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // The accept header uses the same type that the mapper is given when building the table.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server responds; the progress message above is set before this wait.
        final var response = call.execute();

        // Any status outside 2xx becomes an IOException that carries the status code and, if
        // present, the response text, for example "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if(bodyString != null &&  !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // The output shape mirrors configure: the table, followed by the unchanged config port
        // object when an input exists.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // The detailed message from validateSettings is replaced with a generic one here; the
        // dialog's save still reports the specific reason.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the selected mapper and the response type, so it is available
        // before any request is made.
        final var responseSpec = nodeSettings.getResponseMapper()
            .getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to save here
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
        // nothing to validate so far
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException {
        // validateSettings above accepts anything, so any checking happens only later in
        // configure.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // currently there is no internal state to reset
    }

    /**
     * The one response type used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
