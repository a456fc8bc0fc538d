/*
 * Sends a GET request to the server's settings check endpoint and turns the JSON reply into a
 * one-row table. execute takes the server URL and client interceptors from the config spec on the
 * optional input port, or from ConfigPortObjectSpec.DEFAULT when the node has no inputs. It then
 * builds an OkHttp client and request and gives a successful response to the mapper chosen in the
 * settings. configure predicts the same output layout without any request. With an input port,
 * that port is passed through as the second output.
 */
package com.bratavan.nodes.runner.operation.checksettings;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class CheckSettingsNodeModel extends WebUINodeModel<CheckSettingsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CheckSettingsNodeModel.class);

    protected CheckSettingsNodeModel(final WebUINodeConfiguration config) {
        super(config, CheckSettingsNodeSettings.class);
    }

    /**
     * The number of input ports given here decides, through getNrInPorts, whether execute reads a
     * config port and whether it adds a pass-through output.
     */
    protected CheckSettingsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, CheckSettingsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec, final CheckSettingsNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Only the first input is read, and its spec must be a ConfigPortObjectSpec or the cast
        // fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/settings/check";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // Stays null because OkHttp rejects a body on a GET request.
        RequestBody body = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level and hides the Authorization header. It is
        // added after the config interceptors.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The same type is later given to the mapper, so the requested format and the parsed
        // format agree.
        requestBuilder.header("accept", modelSettings.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node. For example, a 404 with body "not found"
        // gives "Encountered HTTP status 404: not found", and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable output = modelSettings.getResponseMapper()
                                                      .getTable(exec, response, modelSettings.getResponseType());
        // The order of outputs must match configure: the table first, then the input passed
        // through.
        if (getNrInPorts() == 0) {
            return new PortObject[] { output };
        } else {
            return new PortObject[] { output, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CheckSettingsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // This runs before getResponseMapper, so an empty format gives an InvalidSettingsException
        // instead of the lookup's NoSuchElementException.
        modelSettings.validateSettings();
        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { outSpec };
        } else {
            return new PortObjectSpec[] { outSpec, inSpecs[0] };
        }
    }
}
