/*
 * Sends one GET request for a single metric property by ID and turns the reply into a KNIME table.
 * execute takes the server URL and client interceptors from the optional config input port, or
 * from ConfigPortObjectSpec.DEFAULT when the node has no input port. It fills the {id} path
 * segment, appends any enabled query-parameter lists from the settings, sends the request through
 * OkHttp and hands the response to the mapper chosen in the settings. configure validates the same
 * settings and returns that mapper's spec, so both methods yield ports in one order: the response
 * table first, then the config port when one exists.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricproperty;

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

class GetMetricPropertyNodeModel extends WebUINodeModel<GetMetricPropertyNodeSettings> {

	/**
	 * Receives every HTTP log line, at debug level, from the logging interceptor built in execute.
	 */
	private final static NodeLogger LOGGER = NodeLogger.getLogger(GetMetricPropertyNodeModel.class);

	protected GetMetricPropertyNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetMetricPropertyNodeSettings.class);
	}

	protected GetMetricPropertyNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetMetricPropertyNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
			GetMetricPropertyNodeSettings modelSettings) throws Exception {
		
		// With no input port the node uses the default configuration; otherwise the config port's
		// spec supplies the base URL and the interceptors added to the client below.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/metric-properties/{id}";
		path = path.replace("{id}",
				Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// Each enabled list adds one query parameter per entry under a repeated name, so
		// fields[metric] holding name and created yields two fields[metric] parameters. A disabled
		// list is skipped even though its entries stay saved.
		if (modelSettings.additionalFieldsMetricPropertyEnabled) {
			Arrays.stream(modelSettings.additionalFieldsMetricProperty).forEach(v -> urlBuilder.addQueryParameter("additional-fields[metric-property]", v.text));
		}
		if (modelSettings.fieldsMetricPropertyEnabled) {
			Arrays.stream(modelSettings.fieldsMetricProperty).forEach(v -> urlBuilder.addQueryParameter("fields[metric-property]", v.text));
		}
		if (modelSettings.fieldsMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMetric).forEach(v -> urlBuilder.addQueryParameter("fields[metric]", v.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include).forEach(v -> urlBuilder.addQueryParameter("include", v.text));
		}
		HttpUrl url = urlBuilder.build();

		// A GET carries no body, so the request body stays null.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full headers and bodies at debug level with the Authorization value hidden; it is
		// added as a network interceptor after the config port's own interceptors.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		okhttp3.Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header is the media type from the settings, and the revision header carries
		// the user's API revision string.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A non-2xx status aborts execution with an IOException naming the code plus the body when
		// it is non-empty, for example "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String msg = "Encountered HTTP status " + response.code();
			String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				msg = msg + ": " + body;
			}
			throw new IOException(msg);
		}
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		// Output order matches configure: the response table, then the incoming config port object
		// passed through unchanged.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetMetricPropertyNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Fails at configure time on a missing Id, Revision or Result Format, before any request
		// is built.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}
}
