/*
 * Performs the project API key deletion as one HTTP DELETE call and turns the response into a
 * table. execute takes the connection config from the optional first input port, or a default when
 * there is none. It substitutes both ids into the path and builds an OkHttp client with the
 * config's interceptors plus header-redacted debug logging. A successful response is mapped
 * through the mapper chosen in settings. configure validates and predicts the same output shape,
 * so the spec array there and the object array from execute must stay aligned.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectapikey;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class DeleteProjectApiKeyNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteProjectApiKeyNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and saved by saveSettingsTo; execute and configure only
     * read it.
     */
    private final DeleteProjectApiKeyNodeSettings nodeSettings = new DeleteProjectApiKeyNodeSettings();

    protected DeleteProjectApiKeyNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
       	// Without an input port the default config supplies the URL and interceptors; with one,
       	// the first input's spec is cast to ConfigPortObjectSpec and used.
       	if (getNrInPorts()==0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
       	}
       	else {
       		configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
       	}
        final String serverUrl = configPortObjectSpec.getUrl();

        // The two placeholders are replaced one after the other by the encoded setting values. For
        // example, ids encoding to p1 and k1 give /organization/projects/p1/api_keys/k1, which is
        // appended directly to the server URL.
        String path = "/organization/projects/{project_id}/api_keys/{key_id}";
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
        path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // DELETE carries no body here, so the request body stays null.
        final RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // The logging interceptor is registered after the config's interceptors as a network
        // interceptor, so it logs the request as sent, including headers they add.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        // Setup progress
        exec.setProgress("Sending request");

        requestBuilder.method("DELETE", requestBody);

        // The same response type drives both the Accept header and the mapper's parsing below.
        requestBuilder.header("accept", this.getResponseType());

        Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();

        // Any status outside 200 to 299 aborts with an IOException holding the status code and,
        // when the body is non-empty, ": " plus the body text.
        if (!response.isSuccessful()) {
            String errText = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                errText += ": " + body;
            }
            throw new IOException(errText);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

       	if (getNrInPorts()==0) {
       		return new PortObject[] { responseTable };
       	}
       	// When an input port exists, the input config object is passed through unchanged as a
       	// second output, matching the two specs from configure.
       	return new PortObject[] { responseTable, inObjects[0] };

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is derived from the same mapper and response type that execute uses, so the
        // predicted columns match the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

       	if (getNrInPorts()==0) {
       		return new PortObjectSpec[] { responseSpec };
       	}
       	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
        // Nothing to do here.
        // Node must be reconfigured if unable to load settings.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to defaults rather than failing, so incomplete settings load fine
        // and are reported by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
