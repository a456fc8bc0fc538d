/*
 * Fetches a single coupon collection by id with an HTTP GET to the server URL taken from the
 * incoming config port, and turns the response into a table through the selected response mapper.
 * configure only validates the settings and derives the output spec from the mapper, without any
 * network access. execute builds the URL and a client that carries the config's interceptors plus
 * debug logging. It then sends the request, fails on any non-2xx status, and maps the body. The
 * config port object is returned unchanged on the second output, so the number of outputs follows
 * the number of inputs.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollection;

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

/**
 * This is the model implementation of GetCouponCollection.
 */
class GetCouponCollectionNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCollectionNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom before configure or execute read it.
     */
    private final GetCouponCollectionNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetCouponCollectionNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetCouponCollectionNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        // determine input parameter
        ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so the DEFAULT spec is used only if the model
        // is built without in ports.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // The id is percent-encoded as a path segment before it replaces the placeholder, so
        // characters such as '/' in the id cannot add extra path levels.
        final String serverUrl = configPortObjectSpec.getUrl();
        // determine HTTP URL
        String path = "/couponCollections/{id}";
        // determine variable parameter
        path = path.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        // Server URL and path are joined as plain text; if the result is not a valid http or https
        // URL, parse returns null and newBuilder throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl
                .parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // determine request body
		final RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config, which may add authentication, are registered as
        // application interceptors. Logging is added as a network interceptor, so it sees the
        // request as actually sent, including headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                msg -> LOGGER.debug(msg));
        // BODY level logs full request and response bodies at debug level, and the api-key header
        // value is masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp requires a null body for GET and would throw IllegalArgumentException for a
        // non-null one.
        requestBuilder.method("GET", requestBody);
        // add header field
		requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299; for example, a 404 with body "not found" gives
        // "Encountered HTTP status 404: not found", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same accept type sent in the request tells the mapper how to read the body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        // The result array must match the factory's two outputs when an input exists, so the input
        // object is appended as the pass-through config.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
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
            // The specific validation message is replaced by a general one asking the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // determine (static) output spec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        // Mirrors execute: the input spec is passed through unchanged as the second output spec.
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Saving writes whatever the settings object holds, without validation; checks happen in
        // configure and in the dialog.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // validateSettings above accepts everything, so values load unchecked and errors surface
        // only in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    private String getResponseType() {
		// Used both as the accept header and as the response type for the mapper's spec and table.
		return "application/json";
	}
}
