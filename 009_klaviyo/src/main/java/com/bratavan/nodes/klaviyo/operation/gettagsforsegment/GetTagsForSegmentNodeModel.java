/*
 * Fetches the tags of one segment with a single GET request and turns the reply into a KNIME
 * table. configure validates the settings and asks the chosen response mapper for the output spec.
 * execute builds the URL from the config port, or from a default when the node has no input port.
 * It adds optional fields[tag] query parameters and the accept and revision headers, sends the
 * call synchronously, and hands the response to that same mapper. With an input port, its config
 * object is passed on as a second output, so configure and execute must agree on the port count.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforsegment;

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

class GetTagsForSegmentNodeModel extends WebUINodeModel<GetTagsForSegmentNodeSettings> {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagsForSegmentNodeModel.class);

	protected GetTagsForSegmentNodeModel(WebUINodeConfiguration config) {
		super(config, GetTagsForSegmentNodeSettings.class);
	}
	
	protected GetTagsForSegmentNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetTagsForSegmentNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetTagsForSegmentNodeSettings model) throws Exception  {

		// With no input port, the default config spec supplies the base URL and interceptors;
		// otherwise the first input's spec is cast, and any other spec type ends in a
		// ClassCastException.
		final ConfigPortObjectSpec configSpec = getNrInPorts() == 0 ? 
				ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		
		final String baseUrl = configSpec.getUrl();
		// The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
		// placeholder; String.valueOf turns a null id into the text "null" instead of throwing.
		final String path = "/api/segments/{id}/tags"
										.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(model.id)));

		// HttpUrl.parse returns null for text it cannot parse as an http or https URL, so a
		// malformed base URL surfaces as a NullPointerException on this line.
		HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + path).newBuilder();		
			
		if (model.fieldsTagEnabled) {
			// Each selected entry adds its own parameter, so the choices "name" and "name" yield
			// fields[tag]=name twice rather than one comma-joined value.
			Arrays.stream(model.fieldsTag).forEach(f -> httpBuilder.addQueryParameter("fields[tag]", f.text));
		}
		final HttpUrl httpUrl = httpBuilder.build();

		final String method = "GET";
		final RequestBody requestBody = null;
		
		final OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are registered before the logging interceptor is added
		// below.
		configSpec.addInterceptors(httpClientBuilder);

		// Request and response bodies go to the node logger at debug level, with the Authorization
		// header value redacted in that output.
		HttpLoggingInterceptor inerceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		inerceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		inerceptor.redactHeader("Authorization");
		httpClientBuilder.addNetworkInterceptor(inerceptor);
		
		final OkHttpClient httpClient = httpClientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(httpUrl);

		exec.setProgress("Sending request");
		requestBuilder.method(method, requestBody);
		requestBuilder.header("accept", model.getResponseType());		
		
		
		requestBuilder.header("revision", String.valueOf(model.revision));


		final Request request = requestBuilder.build();
		final Call call = httpClient.newCall(request);

		exec.setProgress("Receiving response");

		// This blocks until the server answers; network failures propagate as IOException and fail
		// the node.
		final Response response = call.execute();
		
		// Any status outside 200 to 299 fails the node, for example a 404 with body {"errors":[]}
		// gives "Encountered HTTP status 404: {"errors":[]}"; an empty body leaves only the
		// status.
		if (!response.isSuccessful()) {
			String msg = "Encountered HTTP status " + response.code();
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				msg += ": " + responseBody;
			}
			throw new IOException(msg);
		}
		
		// The same response type string is passed to the mapper here and in configure, so the
		// table matches the announced spec.
		BufferedDataTable tabularResponse = model.getResponseMapper().getTable(exec, response, model.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] { tabularResponse };
		}
        
		return new PortObject[] { tabularResponse, inObjects[0] };
		
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagsForSegmentNodeSettings model)
			throws InvalidSettingsException {

		model.validateSettings();

		// The spec depends only on the selected result format, so it is known before any request
		// is sent.
		DataTableSpec responseSpec = model.getResponseMapper().getSpec(model.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
        
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		
	}
}
