/*
 * Sends one GET request for the tags of a single campaign and turns the reply into a KNIME table.
 * The base URL and extra interceptors come from the config spec on the first input port, or from a
 * default config when the node has no input port. The id goes into the path, optional fields[tag]
 * query parameters are added, and the accept and revision headers are set. A successful response
 * goes to the mapper chosen in the settings, and configure asks that same mapper for the output
 * spec, so both outputs agree.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforcampaign;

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

class GetTagsForCampaignNodeModel extends WebUINodeModel<GetTagsForCampaignNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagsForCampaignNodeModel.class);
	
	protected GetTagsForCampaignNodeModel(final WebUINodeConfiguration config) {
		super(config, GetTagsForCampaignNodeSettings.class);
	}
	
	protected GetTagsForCampaignNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetTagsForCampaignNodeSettings.class);
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inPorts, final ExecutionContext exec, final GetTagsForCampaignNodeSettings settings) throws Exception {
		ConfigPortObjectSpec spec;
		// With no input port the default config is used; otherwise the first port's spec must be a
		// ConfigPortObjectSpec, or the cast throws.
		if(getNrInPorts() == 0) {
			spec = ConfigPortObjectSpec.DEFAULT;
		} else {
			spec = (ConfigPortObjectSpec)inPorts[0].getSpec();
		}
		
		final String urlStr = spec.getUrl();
		
		String path = "/api/campaigns/{id}/tags";
		// String.valueOf would turn a null id into the text "null"; validateSettings in configure
		// rejects null and empty ids.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(settings.id)));
		
		// HttpUrl.parse returns null for a base URL it cannot parse, so newBuilder then throws a
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(urlStr + path).newBuilder();

		if(settings.fieldsTagEnabled) {
			// Each entry adds its own parameter, so two entries give fields[tag] twice and an
			// empty array adds none; the entries are ignored while the flag is off.
			Arrays.stream(settings.fieldsTag).forEach(value -> urlBuilder.addQueryParameter("fields[tag]", value.text));
		}
		
		HttpUrl url = urlBuilder.build();

		RequestBody body = null;
		
		OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
		
		spec.addInterceptors(okBuilder);
		
		// As a network interceptor it logs the request as sent, including headers added by
		// interceptors registered earlier, with the Authorization value redacted.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY logs the full request and response bodies, at debug level only.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		okBuilder.addNetworkInterceptor(logging);
		
		final OkHttpClient client = okBuilder.build();

		final Request.Builder builder = new Request.Builder();
		builder.url(url);
		
		exec.setProgress("Sending request");
		// body stays null because OkHttp rejects a request body for GET.
		builder.method("GET", body);



		builder.header("accept", settings.getResponseType());

		builder.header("revision", String.valueOf(settings.revision));

		final Request request = builder.build();
		
		final Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; network failures surface here as IOException.
		final Response response = call.execute();
		
		// Any status outside 200–299 fails the node, and the error text carries the response body
		// when there is one.
		if(!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String msg = response.body().string();
			if(msg != null && !msg.isEmpty()) {
				message += ": " + msg;
			}
			throw new IOException(message);
		}
		
		// The mapper reads the body and builds the table using the same media type that was sent
		// as accept.
		BufferedDataTable out = settings.getResponseMapper().getTable(exec, response, settings.getResponseType());

		if(getNrInPorts() == 0) {
			return new PortObject[] {out};
		} else {
			// The input config object is passed through unchanged, so further nodes can reuse it.
			return new PortObject[] {out, inPorts[0]};
		}		
	}
	
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagsForCampaignNodeSettings settings) throws InvalidSettingsException {
		// Validating here reports missing values when the node is configured, before any request
		// is sent.
		settings.validateSettings();
		
		// The spec comes from the mapper alone, without contacting the server.
		final DataTableSpec out = settings.getResponseMapper().getSpec(settings.getResponseType());
		
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] {out};
		} else {
			return new PortObjectSpec[] {out, inSpecs[0]};
		}	
	}	

}
