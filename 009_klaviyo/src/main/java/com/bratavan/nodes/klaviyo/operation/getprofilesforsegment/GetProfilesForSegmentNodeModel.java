/*
 * Fetches the profiles in one Klaviyo segment with a single GET request and turns the response
 * into a table. The server URL comes from the connection spec on input port 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. Settings supply the segment id,
 * the optional query parameters and the request headers. configure and execute return the same
 * port layout: the response table, followed by the unchanged input object when an input port
 * exists.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforsegment;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetProfilesForSegmentNodeModel extends WebUINodeModel<GetProfilesForSegmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfilesForSegmentNodeModel.class);

    protected GetProfilesForSegmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfilesForSegmentNodeSettings.class);
    }

    protected GetProfilesForSegmentNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetProfilesForSegmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    final GetProfilesForSegmentNodeSettings modelSettings) throws Exception {

        // With an input port, its spec must be a ConfigPortObjectSpec or the cast fails.
        final ConfigPortObjectSpec spec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = spec.getUrl();

        String path = "/api/segments/{id}/profiles";
        // Before the id is placed into the path, it goes through Utils.encodeUrlPathComponent.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        
        HttpUrl.Builder httpBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each enabled array setting adds one parameter per element. For example, fields
        // ["email","phone"] yields fields[profile]=email&fields[profile]=phone. A disabled setting
        // is left out of the URL entirely.
        if (modelSettings.additionalFieldsProfileEnabled) {
        Arrays.stream(modelSettings.additionalFieldsProfile).forEach(value -> { httpBuilder.addQueryParameter("additional-fields[profile]", value.text);});
        }
        if (modelSettings.fieldsProfileEnabled) {
        Arrays.stream(modelSettings.fieldsProfile).forEach(value -> { httpBuilder.addQueryParameter("fields[profile]", value.text);});
        }
        if (modelSettings.filterEnabled) { httpBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter)); }
        if (modelSettings.pageCursorEnabled) { httpBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor)); }
        if (modelSettings.pageSizeEnabled) { httpBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize)); }
        if (modelSettings.sortEnabled) { httpBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort)); }

        final HttpUrl httpUrl = httpBuilder.build();

        final RequestBody requestBody = null;
                                      
        final OkHttpClient httpClient = new OkHttpClient();
        final OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        // The spec's interceptors are added before the logging interceptor.
        spec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> {
            LOGGER.debug(message);
        });
        // BODY level writes headers and bodies to the debug log. The Authorization value is
        // redacted there, but the header is still sent.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);

        exec.setProgress("Sending request");
        // GET is given a null body because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);
        
        // The accept header is set to the configured response type, which is the same value the
        // response mapper uses later. The revision header sends the configured revision.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        final Request request = requestBuilder.build();

        Call httpCall = client.newCall(request);
        exec.setProgress("Receiving response");
        
        // This call blocks until the response arrives. Any non-2xx status becomes an IOException,
        // with the body appended when it is non-empty. For example, a 404 with body "x" gives
        // "Encountered HTTP status 404: x".
        Response response = httpCall.execute();
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }
        
        var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] {table};
        }
        
        // The input object is passed on as a second output, matching the spec array that configure
        // returns.
        return new PortObject[] {table, inObjects[0]};
    }
    
	@Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
    final GetProfilesForSegmentNodeSettings modelSettings) throws InvalidSettingsException {

        // validate the settings
        modelSettings.validateSettings();

        // The output spec is computed from the response type alone, so it is known before any
        // request runs.
        DataTableSpec outTableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {outTableSpec};
        }
        
        return new PortObjectSpec[] {outTableSpec, inSpecs[0]};
    }

}
