/*
 * Sends one POST to the template clone path and turns a successful reply into a table. execute
 * builds the URL from the server address in the config spec on the first input port, or from the
 * default spec when there is none. It attaches the body setting and adds accept and revision
 * headers. The chosen response mapper reads the reply, and a non-success status raises an
 * IOException with the status and any body text. configure validates the settings and declares the
 * same outputs: the response table, then the config port when present.
 */
package com.bratavan.nodes.klaviyo.operation.clonetemplate;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class CloneTemplateNodeModel extends WebUINodeModel<CloneTemplateNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CloneTemplateNodeModel.class);
    
    protected CloneTemplateNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CloneTemplateNodeSettings.class);
    }

    protected CloneTemplateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CloneTemplateNodeSettings.class);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CloneTemplateNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, inObjects is empty, so the built-in default config stands in.
        // Otherwise the first port must carry a ConfigPortObjectSpec for the cast to succeed.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        
        final String serverUrl = configPortObjectSpec.getUrl();
        // The path has no placeholder, so everything the call carries beyond its headers goes in
        // the body.
        final String path = "/api/template-clone";
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, so the
        // server URL from the config must be absolute. No query parameters are added before build.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still requires a non-null body for
        // POST; that empty body has no media type, so it adds no Content-Type.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // A new builder is made for every execution, so the config's interceptors are attached to
        // a fresh client each run, ahead of the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, headers (with the authorization value redacted) and bodies of each exchange
        // are written to the debug log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, it logs the request as actually sent, after any
        // interceptors the config added earlier.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header asks for the same media type the mapper is later told to parse,
        // application/vnd.api+json. header replaces any earlier value with the same name.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // isSuccessful covers status codes 200 to 299. The config port object is passed through as
        // the second output so downstream nodes can reuse it.
        if (response.isSuccessful()) {
            final BufferedDataTable responseTable = modelSettings.getResponseMapper()
                    .getTable(exec, response, modelSettings.getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                return new PortObject[] { responseTable, inObjects[0] };
            }
        } else {
            // For example, a 400 reply with body {"errors":[]} yields "Encountered HTTP status
            // 400: {"errors":[]}". When the body is empty, only the status part remains.
            var message = "Encountered HTTP status "+response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": "+bodyString;
            }
            throw new IOException(message);
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CloneTemplateNodeSettings modelSettings) throws InvalidSettingsException {
        // Settings are checked before the mapper is looked up, so an empty revision or result
        // format fails here and no spec is returned.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
