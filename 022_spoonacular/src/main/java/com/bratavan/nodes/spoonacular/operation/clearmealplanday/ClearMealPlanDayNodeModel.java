/*
 * Sends an HTTP DELETE to /mealplanner/{username}/day/{date} on the server named by the incoming
 * config port, with the hash as a query parameter, and turns the response into a table. configure
 * validates the settings and derives the output spec from the selected response mapper without
 * contacting the server. execute builds the URL and an OkHttp client carrying the config's
 * interceptors plus a debug logger, sends the request, and fails on any unsuccessful status.
 * Settings live in one settings object that loadValidatedSettingsFrom fills and saveSettingsTo
 * writes. The config port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.clearmealplanday;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of ClearMealPlanDay.
 */
class ClearMealPlanDayNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ClearMealPlanDayNodeModel.class);

    private final ClearMealPlanDayNodeSettings nodeSettings = new ClearMealPlanDayNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected ClearMealPlanDayNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// The DEFAULT spec is used only for a node built without inputs; the factory here always
		// creates one config input.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
        String path = "/mealplanner/{username}/day/{date}";

        // Values are encoded before substitution, so a username such as "jo" yields
        // "/mealplanner/jo/day/" followed by the encoded date. String.valueOf would turn null into
        // the text "null", but configure rejects a null or empty username or date.
        path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
        path = path.replace("{date}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.date())));

        // If serverUrl + path is not a valid http or https URL, HttpUrl.parse returns null and
        // newBuilder throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter encodes the hash value itself, so it must not be encoded beforehand.
        urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
        HttpUrl url = urlBuilder.build();

        // The DELETE request is sent without a body.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config port are added before the client is built, so they
		// apply to every call made with this client.
		configPortObjectSpec.addInterceptors(clientBuilder);

        // The logger is added as a network interceptor, so it logs the request as actually sent,
        // at body level to the debug log. The x-api-key header and the hash parameter are redacted
        // from the log output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        // The same media type is passed to the response mapper, so the Accept header and the
        // parsing agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// The call is synchronous, and a network failure surfaces as an IOException from execute.
		Response response = call.execute();

		// For example, a 404 with a non-empty body B fails with "Encountered HTTP status 404: B";
		// with an empty body the message ends after the code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper turns the successful response into the first output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output order matches the factory's outPorts: the table first, then the unchanged
		// input config.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message, so the node shows "please
		// configure" rather than naming the missing field.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec depends only on the mapper and the media type, so it is known before execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }

    /**
     * The node keeps no internal state on disk; both internals hooks are empty.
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
     * Incoming settings are not checked here; required values are checked later in configure
     * through nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached between executions, so reset has nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * A single fixed media type, used for the Accept header, the output spec and table creation.
     */
    private String getResponseType() {
        return "application/json";
    }
}
