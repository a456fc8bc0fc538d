/*
 * Sends one GET request for a single coupon code and turns the reply into a KNIME table. configure
 * checks the settings and builds the output spec from the chosen response mapper. execute builds
 * the URL from the connection spec's base address, the encoded id and any enabled query lists,
 * then sends it through an OkHttp client. A successful response goes to that same mapper. When the
 * node has an input port, its connection object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcode;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetCouponCodeNodeModel extends WebUINodeModel<GetCouponCodeNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCodeNodeModel.class);

    /**
     * Both constructors give the framework the settings class, so it can create, load and save
     * GetCouponCodeNodeSettings for this model; one takes a web UI configuration, the other takes
     * explicit port types.
     */
    protected GetCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCouponCodeNodeSettings.class);
    }

    protected GetCouponCodeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCouponCodeNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCouponCodeNodeSettings modelSettings) throws Exception {
        // With no input port the default connection spec is used; with one, port 0 must carry a
        // ConfigPortObjectSpec or the cast fails.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/coupon-codes/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder, and String.valueOf would turn a null id into "null"; validateSettings, run
        // from configure, rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each selected entry becomes its own repeated query parameter, so picking unique_code and
        // status adds fields[coupon-code] twice, once per value. A list is sent only while its
        // checkbox is on, whatever it holds.
        if (modelSettings.fieldsCouponCodeEnabled) {
            Arrays.stream(modelSettings.fieldsCouponCode).forEach(f -> urlBuilder.addQueryParameter("fields[coupon-code]", f.text));
        }
        if (modelSettings.fieldsCouponEnabled) {
            Arrays.stream(modelSettings.fieldsCoupon).forEach(f -> urlBuilder.addQueryParameter("fields[coupon]", f.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(f -> urlBuilder.addQueryParameter("include", f.text));
        }
        var url = urlBuilder.build();
        // OkHttp rejects a non-null body for GET, so the body must stay null here.
        okhttp3.RequestBody requestBody = null;
        var clientBuilder = new okhttp3.OkHttpClient().newBuilder();
        // The connection spec adds its interceptors before the logging one is attached below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, debug logging records full request and response bodies; the Authorization
        // header value is masked in those logs.
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header carries the JSON:API media type, and the same type is passed to the
        // mapper.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any status outside 2xx fails the node with an IOException whose message holds the code
        // and, if present, the response body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output order is the response table first, then the untouched input connection, matching
        // the specs returned by configure.
        return getNrInPorts() == 0 ? new PortObject[]{responseTable} : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponCodeNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Validation runs before the mapper lookup, so a missing result format gives a readable
        // InvalidSettingsException instead of the NoSuchElementException from getResponseMapper.
        modelSettings.validateSettings();

        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec}
                                   : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
