/*
 * Fetches one universal content record by id with an HTTP GET and turns the response into a KNIME
 * table. configure validates the settings and takes the output spec from the chosen response
 * mapper. execute builds the URL from the connection spec's base URL, the encoded id and optional
 * sparse-field query parameters, sends the request through the connection interceptors plus a
 * debug logger, and hands a successful response to that same mapper. When the node has an input
 * port, the connection object from it is passed through unchanged as a second output, in both
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getuniversalcontent;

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

/**
 * Node model of the "GetUniversalContent" node.
 *
 * This node returns the information for a universal content
 */
class GetUniversalContentNodeModel extends WebUINodeModel<GetUniversalContentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUniversalContentNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetUniversalContentNodeModel(final WebUINodeConfiguration configuration) {
        // Port layout comes from the configuration; the settings class is what the framework
        // loads, saves and hands to configure and execute.
        super(configuration, GetUniversalContentNodeSettings.class);
    }

	/**
	 * Variant with explicit port types. Whether there are zero input ports decides where the
	 * connection settings come from and whether the connection is passed on as a second output.
	 */
	protected GetUniversalContentNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetUniversalContentNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetUniversalContentNodeSettings modelSettings) throws Exception {

    	// Without an input port the default connection spec supplies the base URL and
    	// interceptors; otherwise the first input's spec must be a ConfigPortObjectSpec, or the
    	// cast fails.
    	ConfigPortObjectSpec configPortObjectSpec;
    	if (this.getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

    	final String serverUrl = configPortObjectSpec.getUrl();


    	String path = "/api/template-universal-content/{id}";
    	// The id goes through the path-component encoder before it replaces the placeholder;
    	// configure has already rejected a null or empty id.
    	path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    	final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    	// One query parameter of the same name is added per selected row, so selecting name and
    	// created gives the parameter twice, once per value. Nothing is added while the checkbox
    	// is off, even if rows are stored.
    	if(modelSettings.fieldsTemplateUniversalContentEnabled)
    	    Arrays.stream(modelSettings.fieldsTemplateUniversalContent).forEach(value -> urlBuilder.addQueryParameter("fields[template-universal-content]", value.text));

    	final HttpUrl url = urlBuilder.build();

    	RequestBody requestBody = null;

    	final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// Connection-specific interceptors are registered on the builder before the logging
    	// interceptor is added.
    	configPortObjectSpec.addInterceptors(clientBuilder);

        // Request and response lines, headers and bodies go to the debug log with the
        // Authorization value redacted. As a network interceptor it logs the request as it is
        // sent, after application interceptors have run.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
    	final OkHttpClient client = clientBuilder.build();

    	final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // A GET carries no body, so requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later passed to the response mapper.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status stops execution. For example, a 404 with body {"errors":[]} raises
        // "Encountered HTTP status 404: {"errors":[]}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetUniversalContentNodeSettings modelSettings) throws InvalidSettingsException {
        // Rejecting a missing id, revision or result format here stops the node before it can
        // execute with incomplete settings.
        modelSettings.validateSettings();

    	// The spec comes from the same mapper that builds the table in execute, so the promised
    	// and the actual columns agree.
    	final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        } else {
        	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
