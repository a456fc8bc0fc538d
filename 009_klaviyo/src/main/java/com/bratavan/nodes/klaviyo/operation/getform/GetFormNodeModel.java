/*
 * Fetches a single form by id over HTTP GET and turns the response into a KNIME table. `execute`
 * takes the server URL and client interceptors from an optional config input port, falling back to
 * `ConfigPortObjectSpec.DEFAULT` when the node has no inputs. It then builds the URL from the
 * settings' path id and optional query fields, sends the request, and hands the successful
 * response to the mapper selected in the settings. `configure` and `execute` use the same port
 * layout: the table first, then the passed-through config object when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getform;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetFormNodeModel extends WebUINodeModel<GetFormNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFormNodeModel.class);

    @SuppressWarnings("deprecation")
    protected GetFormNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFormNodeSettings.class);
    }

    protected GetFormNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFormNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetFormNodeSettings modelSettings) throws Exception {
        // The node may be built with zero or one input port, so the input count decides where
        // connection details come from instead of the `inObjects` length.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/forms/{id}";
        // The id is run through `Utils.encodeUrlPathComponent` before it replaces the placeholder,
        // so it is substituted as a path component and not as raw text.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // The server URL and path are joined by plain concatenation, so `HttpUrl.parse` needs the
        // result to be an absolute http or https URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // `addQueryParameter` appends and never replaces, so each selected value becomes its own
        // repeated parameter. For example, choosing `name` and `status` gives
        // `fields[form]=name&fields[form]=status`. A disabled toggle sends nothing, even if values
        // are stored.
        if (modelSettings.fieldsFormVersionEnabled) {
            Arrays.stream(modelSettings.fieldsFormVersion).forEach((final GetFormNodeSettings.Fields_Form_Version value) -> {
                urlBuilder.addQueryParameter("fields[form-version]", value.text);
            });
        }
        if (modelSettings.fieldsFormEnabled) {
            Arrays.stream(modelSettings.fieldsForm).forEach((final GetFormNodeSettings.Fields_Form value) -> {
                urlBuilder.addQueryParameter("fields[form]", value.text);
            });
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach((final GetFormNodeSettings.Include value) -> {
                urlBuilder.addQueryParameter("include", value.text);
            });
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on GET, so the body passed to `method` below must stay null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor. As a network
        // interceptor, the logger sees the request after application interceptors have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep API credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder =  new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The JSON:API media type from the settings is sent as `accept` and later handed to the
        // mapper, so both agree on the format. The `revision` header carries the API revision
        // string from the dialog.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status becomes an `IOException` whose message includes the status code and,
        // when the body is non-empty, the body text. No table is produced in that case.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response according to the chosen result format, either a structured
        // table or raw body plus status.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input port object is returned unchanged as a second output, so downstream nodes
            // can reuse the same connection config.
            return new PortObject[] { responseTable, inObjects[0] };
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFormNodeSettings modelSettings)
        throws InvalidSettingsException {

        // Validation runs at configure time, so a missing id, revision or result format stops the
        // node before `execute` is ever reached.
        modelSettings.validateSettings();

        // The output spec comes from the same mapper and media type that `execute` uses, which
        // keeps the configured columns equal to the produced ones.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
