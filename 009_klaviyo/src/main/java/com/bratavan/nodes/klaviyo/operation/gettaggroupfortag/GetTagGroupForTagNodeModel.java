/*
 * Sends one HTTP GET for the tag group of a given tag and turns the response into a KNIME table.
 * `configure` validates the settings and returns the output spec of the chosen response mapper.
 * `execute` then resolves the server URL from the optional first input port, or from a default
 * when the node has no input ports. It builds the path and optional field query and sends the
 * request through an OkHttp client that carries the config port's interceptors plus a debug
 * logger, then maps the response. When an input port exists, its object is passed through as a
 * second output, so `configure` and `execute` must return ports in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupfortag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

/**
 * This is the model implementation of GetTagGroupForTag.
 *
 *
 */
class GetTagGroupForTagNodeModel extends WebUINodeModel<GetTagGroupForTagNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagGroupForTagNodeModel.class);

    
    /**
     * Builds the model from a web UI node configuration, binding it to the settings class so the
     * framework passes loaded settings to `configure` and `execute`.
     */
    protected GetTagGroupForTagNodeModel(final WebUINodeConfiguration configuration) {
            super(configuration, GetTagGroupForTagNodeSettings.class);
        } 
        

    /**
        * Constructor for the node model.
        */
       protected GetTagGroupForTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
           super(inPorts, outPorts, GetTagGroupForTagNodeSettings.class);
        }

        @Override
        protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTagGroupForTagNodeSettings modelSettings)
                throws Exception {
        
            // With no input ports the `DEFAULT` spec supplies the URL and interceptors; otherwise
            // port 0's spec is cast directly, so that port must carry a `ConfigPortObjectSpec`.
            final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
            final var serverUrl = configPortObjectSpec.getUrl();
            
            String path = "/api/tags/{id}/tag-group";
            // The tag id is encoded before it replaces the `{id}` placeholder; `validateSettings`
            // in `configure` has already rejected a null or empty id.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

            // The server URL and path are joined as plain strings, so the server URL must form a
            // parseable absolute URL together with the path.
            final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            
            // Fields are sent only when the toggle is on, even if the array still holds entries.
            if (modelSettings.fieldsTagGroupEnabled) {
            // Each chosen field becomes its own repeated `fields[tag-group]` parameter, e.g.
            // choosing name and exclusive adds the parameter twice, once per value.
            Arrays.stream(modelSettings.fieldsTagGroup).forEach(p -> urlBuilder.addQueryParameter("fields[tag-group]", p.text));
            } 
            
            final var url = urlBuilder.build();
            // A GET must be built with a null body, because OkHttp's `Request.Builder.method`
            // rejects a body for GET.
            final RequestBody requestBody = null;
            
            // request
            final var clientBuilder = new OkHttpClient().newBuilder();
            configPortObjectSpec.addInterceptors(clientBuilder);
            
            // This is added as a network interceptor after the config interceptors so it logs the
            // request as it is actually sent. BODY level writes headers and payloads to the debug
            // log, hence the Authorization header is redacted.
            final var httpLoggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpLoggingInterceptor.redactHeader("Authorization");
            clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
            final var client = clientBuilder.build();
            
            final var requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        
            exec.setProgress("Sending request");
            requestBuilder.method("GET", requestBody);
            // The Accept header and the `revision` header come from the settings, so a changed
            // revision setting changes the API version requested.
            requestBuilder.header("accept", modelSettings.getResponseType());
            requestBuilder.header("revision", String.valueOf(modelSettings.revision));
            
            final var request = requestBuilder.build();

            final var call = client.newCall(request);
            
            
            
            exec.setProgress("Receiving response");
            final var response = call.execute();
            
            // For a non-2xx status the response body is read and appended to the exception
            // message, e.g. "Encountered HTTP status 404: {...}", so the server's error detail
            // reaches the user.
            if (!response.isSuccessful()) {
                    var message = "Encountered HTTP status " + response.code();
                    var body = response.body().string();
                    if (body != null && !body.isEmpty()) {
                    message += ": " + body;
                }
                throw new IOException(message);
            }
 
            // The mapper selected by the result format reads the response; the table is always
            // output 0, and the passthrough config object follows it only when an input port
            // exists.
            final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
                if (getNrInPorts() == 0) {
                        return new PortObject[] {responseTable};
                    } else {
                        return new PortObject[] {responseTable, inObjects[0]};
            }
         }

      @Override
        protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagGroupForTagNodeSettings modelSettings)
                throws InvalidSettingsException {
            // Validating here makes a missing id, revision or format fail at configure time,
            // before any request is sent.
            modelSettings.validateSettings();
            final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObjectSpec[] { responseSpec };
            } else {
                return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
     }
        
}
