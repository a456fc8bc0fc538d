/*
 * Sends one POST that creates a campaign, to the campaigns path of the server URL held by the
 * config port spec, or by the default spec when there is no input. The response is turned into a
 * table. configure checks the settings and derives the output spec from the mapper and response
 * type that execute later uses. The request carries the body, an accept header from the response
 * type and the revision header. A non-2xx reply aborts with an IOException, and any connected
 * config object is passed on unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaign;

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

class CreateCampaignNodeModel
		extends WebUINodeModel<CreateCampaignNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(CreateCampaignNodeModel.class);

	protected CreateCampaignNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateCampaignNodeSettings.class);
	}

	protected CreateCampaignNodeModel(final PortType[] inPorts,
		final PortType[] outPorts)
	{
		super(inPorts, outPorts, CreateCampaignNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
		CreateCampaignNodeSettings modelSettings) throws Exception
	{
		final ConfigPortObjectSpec configPortObjectSpec;
		// With zero input ports the default spec is used; otherwise the first input object's spec
		// is cast to ConfigPortObjectSpec, and a spec of any other type throws ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path ="/api/campaigns";
		// The path is appended to the server URL as text, e.g. a base u gives u +
		// "/api/campaigns".
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
			HttpUrl url = urlBuilder.build();
			// The body setting is sent as JSON. Without one, OkHttp still rejects a POST with a null
			// body, so an empty body with no content type is sent.
			RequestBody requestBody = modelSettings.body != null
					? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
					: RequestBody.create(new byte[] {}, null);
			OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
				// The config spec adds its interceptors before the logger, and the client must be
				// built after both have been added.
				configPortObjectSpec.addInterceptors(clientBuilder);
			// Debug logging covers full headers and bodies, with the Authorization header value
			// masked in the logged output.
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			loggingInterceptor.redactHeader("Authorization");
			clientBuilder.addNetworkInterceptor(loggingInterceptor);
			OkHttpClient client = clientBuilder.build();
			Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(url);
				exec.setProgress("Sending request");
					requestBuilder.method("POST", requestBody);
					// The accept header reuses getResponseType(), so the server is asked for the
					// same media type that the mapper later receives for parsing.
					requestBuilder.header("accept", modelSettings.getResponseType());
					requestBuilder.header("revision", String.valueOf(modelSettings.revision));
				Request request = requestBuilder.build();
				Call call = client.newCall(request);
			exec.setProgress("Receiving response");
			Response response = call.execute();
			if (!response.isSuccessful()) {
				String message = "Encountered HTTP status " + response.code();
				// string() reads and consumes the whole error body so it can be added to the
				// message, e.g. "Encountered HTTP status 422: {...}".
				final String bodyString = response.body().string();
				if (bodyString != null && !bodyString.isEmpty()) {
					message += ": " + bodyString;
				}
				throw new IOException(message);
			}
			// The table is built only after a 2xx status, by the mapper that resultFormat selects.
			final BufferedDataTable responseTable = modelSettings.getResponseMapper()
					.getTable(exec, response, modelSettings.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
		final CreateCampaignNodeSettings modelSettings)
		throws InvalidSettingsException
	{
		// Rejects an empty revision or result format at configure time, so the node never reaches
		// execute with either unset.
		modelSettings.validateSettings();
			final DataTableSpec responseSpec = modelSettings.getResponseMapper()
					.getSpec(modelSettings.getResponseType());
		
		// The specs match execute's outputs one for one: the response table first, then the input
		// spec when a config port exists.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
