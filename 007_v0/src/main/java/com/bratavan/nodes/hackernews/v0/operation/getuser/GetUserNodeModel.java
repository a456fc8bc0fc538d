/*
 * Runs one GET against the user endpoint of the configured server and turns the reply into a
 * table. execute takes the server URL from the optional config input port, or from a built-in
 * default when the node has no inputs. It fills the user id into the path, sends the request with
 * OkHttp and hands the response to the mapper chosen in the settings. configure derives the same
 * output spec from that mapper ahead of time. Both methods pass an incoming config port through as
 * a second output, so the output layouts of the two methods match.
 */
package com.bratavan.nodes.hackernews.v0.operation.getuser;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.Utils;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

import java.io.IOException;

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

@SuppressWarnings("restriction")
class GetUserNodeModel extends WebUINodeModel<GetUserNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUserNodeModel.class);

	protected GetUserNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetUserNodeSettings.class);
	}

	protected GetUserNodeModel(PortType[] inputPortTypes, PortType[] outputPortTypes) {
		super(inputPortTypes, outputPortTypes, GetUserNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(
				final PortObject[] inObjects,
				final ExecutionContext ctx,
				final GetUserNodeSettings modelSettings
			) throws Exception {

		// The license check runs before any network traffic, so an invalid license fails execution
		// without sending a request.
		LicenseChecker.checkLicense();

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
		    configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// create request object
		final String serverUrl = configPortObjectSpec.getUrl();
		// The id is encoded as a path component before substitution, e.g. id pg gives
		// /user/pg.json, which is appended directly to the server URL with no separator added.
		String pathTemplate = "/user/{id}.json";
		String pathResolved = pathTemplate
					.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		final String url = serverUrl + pathResolved;

		// HttpUrl.parse returns null for text that is not an http or https URL, so the server URL
		// from the config spec must be well formed at this point.
		final HttpUrl parsedUrl = HttpUrl.parse(url);
		final HttpUrl.Builder httpUrlBuilder = parsedUrl.newBuilder();

		final HttpUrl httpUrl = httpUrlBuilder.build();

		final RequestBody requestBody = null;

		// A fresh client is built for each execution, and its network interceptor writes the
		// headers and bodies of both request and response to the debug log.
		final OkHttpClient client = new OkHttpClient().newBuilder()
				.addNetworkInterceptor(
					new HttpLoggingInterceptor((s) -> LOGGER.debug(s))
					.setLevel(HttpLoggingInterceptor.Level.BODY))
				.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(httpUrl);

		// execute HTTP call
		ctx.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both take the media type from getResponseType, so the
		// type requested matches what the mapper is told to parse.
		requestBuilder.header("accept", this.getResponseType(modelSettings));

		final Request request = requestBuilder.build();
        // sending
		final Call call = client.newCall(request);

		// get response
		ctx.setProgress("Receiving response");
		final Response response = call.execute();
        // Any non-2xx status fails the node, and the body text is appended to the message when
        // present, e.g. "Encountered HTTP status 404: ..." for a missing user.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

		// map response and return
		final BufferedDataTable outTable  = modelSettings.getResponseMapper()
				.getTable(ctx, response, this.getResponseType(modelSettings));

		// These two branches must mirror configure so that the returned objects line up with the
		// declared output specs.
		if (getNrInPorts() == 0) {
		    return new PortObject[] { outTable };
		}
		return new PortObject[] { outTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(
				final PortObjectSpec[] inSpecs,
				final GetUserNodeSettings modelSettings
			) throws InvalidSettingsException {

		// Blank id or format is rejected here, before any output spec is produced.
		modelSettings.validateSettings();

		final DataTableSpec outSpec = modelSettings.getResponseMapper()
				.getSpec(this.getResponseType(modelSettings));

		if (getNrInPorts() == 0) {
		    return new PortObjectSpec[] { outSpec };
		}
		return new PortObjectSpec[] { outSpec, inSpecs[0] };
	}

	/**
	 * The settings argument is not read, so every request and mapping uses JSON.
	 */
	private String getResponseType(GetUserNodeSettings modelSettings) {
		return "application/json";
	}
}
