/*
 * Sends one HTTP GET for a single item and turns the response into a table for the node's output.
 * execute reads the base URL from the optional config input port, or from a default spec when the
 * node has no input, and fills the item id into the path. It hands a successful response to the
 * mapper chosen in the settings. configure builds the matching output spec from the same mapper,
 * and both methods pass the input port through as a second output when one exists.
 */
package com.bratavan.nodes.hackernews.v0.operation.getitem;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.Utils;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetItemNodeModel extends
		WebUINodeModel<GetItemNodeSettings> {

private static final NodeLogger LOGGER = NodeLogger.getLogger(GetItemNodeModel.class);

protected GetItemNodeModel(WebUINodeConfiguration configuration) {
	super(configuration, GetItemNodeSettings.class);
}

protected GetItemNodeModel(PortType[] inputPortTypes, PortType[] outputPortTypes) {
	super(inputPortTypes, outputPortTypes, GetItemNodeSettings.class);
}

@Override
protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                               final GetItemNodeSettings modelSettings)
		throws Exception {

       // verify license
       LicenseChecker.checkLicense();

               // With no input port the built-in default spec supplies the URL; otherwise the
               // first input's spec is cast, so that port must carry a ConfigPortObjectSpec.
               ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ?
                       ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
               final String serverUrl = configPortObjectSpec.getUrl();
       
	// Resource Path
               String path = "/item/{id}.json";
               // The id is turned into decimal text and passed through
               // Utils.encodeUrlPathComponent before it replaces the placeholder; the id is not
               // range-checked, so the default 0 is sent as is.
               path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

               // The path is appended to the server URL by plain string concatenation, so a URL
               // ending in a slash gives a doubled slash before "item".
               final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
               final var url = urlBuilder.build();

               RequestBody requestBody = null;


               var clientBuilder = new OkHttpClient().newBuilder();

               // At BODY level the network interceptor writes headers and full request and
               // response bodies to the debug log.
               HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
               logging.setLevel(HttpLoggingInterceptor.Level.BODY);
               clientBuilder.addNetworkInterceptor(logging);
       
		final var client = clientBuilder.build();

               Request.Builder requestBuilder = new Request.Builder();
       
               requestBuilder.url(url);
       
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType(modelSettings));

               final var request = requestBuilder.build();
               final var call = client.newCall(request);

               exec.setProgress("Receiving response");
               final var response = call.execute();
               // A non-2xx status ends execution with an IOException holding the status code and,
               // when non-empty, the body text; a 404 with an empty body gives "Encountered HTTP
               // status 404".
               if (!response.isSuccessful()) {
                   var message = "Encountered HTTP status " + response.code();
                   var body = response.body().string();
                   if (body != null && !body.isEmpty()) {
                       message += ": " + body;
                   }
                   throw new IOException(message);
               }
       
		final var responseTable = modelSettings
				.getResponseMapper()
				.getTable(exec, response, getResponseType(modelSettings));

		// Output order mirrors configure: the table first, then the unchanged input port object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
}

@Override
protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetItemNodeSettings modelSettings)
		throws InvalidSettingsException {

	modelSettings.validateSettings();

	// get the output table spec from the response mapper
	final var outputSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));

	if (getNrInPorts() == 0) {
		return new PortObjectSpec[] { outputSpec };
	} else {
		return new PortObjectSpec[] { outputSpec, inSpecs[0] };
	}
}

/**
 * The settings argument is unused; every request asks for JSON, and the same value tells the
 * mapper how to read the body and build its spec.
 */
private String getResponseType(final GetItemNodeSettings modelSettings) {
	return "application/json";
}

}
