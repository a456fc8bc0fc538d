/*
 * Sends one HTTP DELETE for the configured child identifier and turns the response into a KNIME
 * table. The server URL and any client interceptors come from the incoming config port spec. The
 * result format stored in the settings object picks the ResponseMapper used both to predict the
 * table spec in configure and to build the table in execute. The input config object is passed
 * unchanged to the second output, so further API nodes can be chained after this one.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteresellerchild;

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
 * This is the model implementation of DeleteResellerChild.
 * Remove children from reseller's account.
 *
 */
class DeleteResellerChildNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging output at debug level, as set up in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteResellerChildNodeModel.class);

    /**
     * The framework fills this through loadValidatedSettingsFrom; both execute and configure read
     * it.
     */
    private final DeleteResellerChildNodeSettings nodeSettings = new DeleteResellerChildNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteResellerChildNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec is used instead. The same port-count test sizes the
        // output arrays in execute and configure, so those two must stay in step.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // prepare the request
        final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/reseller/children/{childIdentifier}";

		// path param "childIdentifier"
        path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));
        // serverUrl must be an absolute http or https URL. HttpUrl.parse returns null otherwise,
        // and the newBuilder call then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

		// OkHttp accepts a null body for DELETE, so the request is sent with no payload.
		RequestBody requestBody = null;
		
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are registered as application interceptors, so they run before
        // the network-level logging interceptor added below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs all headers and bodies through LOGGER.debug, so the "api-key" header
        // value is masked in that output.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
		
        // send the request
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response arrives. Network failures surface as IOException and fail
        // the node.
        final Response response = call.execute();
        // A non-2xx status becomes an IOException whose message carries the status and any body
        // text, for example "Encountered HTTP status 404: " followed by the server's JSON.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the stored result format reads the response. It gets the same
        // response type as in configure, so the produced table should match the spec predicted
        // there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }

	/**
	 * This value is passed to the mapper in both configure and execute. It is always empty for
	 * this node.
	 */
	private String getResponseType() {
		return "";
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
        // No checks run on load, because validateSettings is empty. Missing values are rejected
        // later, when configure calls nodeSettings.validateSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
}
