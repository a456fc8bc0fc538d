/*
 * Calls the meal planner templates endpoint with a POST and turns the response into a table.
 * execute takes the server URL and extra interceptors from the input config spec, puts the
 * URL-encoded username into the path and the hash into the query, and sends an empty body through
 * OkHttp. Any status outside 2xx fails the node. configure validates the same shared nodeSettings
 * and asks the chosen mapper for the output spec, so the spec and the executed table come from the
 * same mapper and response type.
 */
package com.bratavan.nodes.spoonacular.operation.addmealplantemplate;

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

class AddMealPlanTemplateNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddMealPlanTemplateNodeModel.class);

    /**
     * Shared by configure and execute and filled by loadValidatedSettingsFrom, so execute sees the
     * last accepted settings.
     */
    private final AddMealPlanTemplateNodeSettings nodeSettings = new AddMealPlanTemplateNodeSettings();

    protected AddMealPlanTemplateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // determine the base URL
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // The path below is appended to this string as-is, so the URL must not end with a slash if
        // double slashes are to be avoided.
        final String serverUrl = configPortObjectSpec.getUrl();
        // create the path
        String path = "/mealplanner/{username}/templates";
        // path parameter 'username'
        path = path.replace(
                "{username}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username()))
        );
        // create a builder for the full URL
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // required query parameter 'hash'
        urlBuilder.addQueryParameter(
                "hash",
                String.valueOf(nodeSettings.hash())
        );
        // build the final URL
        final HttpUrl url = urlBuilder.build();
        // empty request body
        final RequestBody requestBody = RequestBody.create(new byte[0], null);
        // create an HTTP client in order to execute our request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors to the builder before the logging interceptor is
        // registered.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Log lines go to the node logger at debug level only.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes full URLs, headers and bodies to the debug log, with the hash in the
        // URL redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Masks the value of this header in the log, while the header itself is still sent.
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        // As a network interceptor it logs the request exactly as sent, including headers OkHttp
        // adds.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // create the final request
        final Request.Builder requestBuilder = new Request.Builder();
        // add the final URL
        requestBuilder.url(url);
        // exec the request
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // set the accepted response type
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures throw IOException and fail the
        // node.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299, so a 404 with body "not found" fails with
        // "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; this happens only on the failure path, before the
            // throw.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            // throw an IOException in order to indicate node failure
            throw new IOException(message);
        }
        // The mapper reads the successful response; passing the same type as the accept header
        // keeps parsing consistent with the request.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());


        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The config object is passed through unchanged so later nodes can reuse the same
            // connection settings.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The specific message from validation is replaced by one generic prompt to configure
            // the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Deriving the spec from the mapper lets downstream nodes see the columns before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());


        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do yet
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do yet
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; missing values are caught later by validateSettings in configure and
     * in the dialog.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // thrown in AddMealPlanTemplateNodeSettings
    }

    /**
     * Values are copied without checks; gaps only surface at configure time.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do yet
    }

    /**
     * Single source for the accept header and the mapper's content type, so the two cannot drift
     * apart.
     */
    private String getResponseType() {
        return "application/json";
    }
}
