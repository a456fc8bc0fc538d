/*
 * Runs one GET request per execution against a configured base URL to fetch the form for a given
 * form version, and turns the response into a KNIME table. configure validates the settings and
 * predicts the output spec from the chosen response mapper. execute builds the URL and client,
 * sends the call and hands a successful response to that same mapper. When an input config port
 * exists, its object is passed through as a second output. Both methods therefore size their
 * output arrays by getNrInPorts().
 */
package com.bratavan.nodes.klaviyo.operation.getformforformversion;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model of the "GetFormForFormVersion" node.
 */
@SuppressWarnings("restriction")
class GetFormForFormVersionNodeModel extends WebUINodeModel<GetFormForFormVersionNodeSettings> {

	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFormForFormVersionNodeModel.class);

    protected GetFormForFormVersionNodeModel(final WebUINodeConfiguration configuration) {
    	super(configuration, GetFormForFormVersionNodeSettings.class);
    }
    
    /**
     * The port types given here decide getNrInPorts(), which switches execute and configure
     * between one and two outputs.
     */
    protected GetFormForFormVersionNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
    	super(inPortTypes, outPortTypes, GetFormForFormVersionNodeSettings.class);
    }

	@Override
	protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec, final GetFormForFormVersionNodeSettings modelSettings)
			throws Exception {
		
		// With no input port, ConfigPortObjectSpec.DEFAULT supplies the base URL and the
		// interceptors instead of an upstream config.
		final ConfigPortObjectSpec config;
		if(getNrInPorts() == 0)
			config = ConfigPortObjectSpec.DEFAULT;
		else
			config = (ConfigPortObjectSpec)inData[0].getSpec();
		
		final var baseUrl = config.getUrl();
		
		// URL
		var path = "/api/form-versions/{id}/form";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
		// the raw id text is never pasted into the path as is.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		
		
		HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
		
		if(modelSettings.fieldsFormEnabled) {
			
			// Each selected entry adds its own repeated fields[form] parameter, so
			// ["name","status"] yields two parameters. When the flag is off, the stored array is
			// ignored.
			Arrays.stream(modelSettings.fieldsForm)
				.forEach(s -> urlBuilder.addQueryParameter("fields[form]", s.text));
		}
		
		
		HttpUrl url = urlBuilder.build();
		
		// Body
		RequestBody requestBody = null;

		// Client
		final var clientBuilder = new OkHttpClient().newBuilder();
		// The logging interceptor runs at BODY level, so full request and response bodies reach
		// the debug log, while the Authorization header value is masked.
		config.addInterceptors(clientBuilder);
		final var logger = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		logger.setLevel(HttpLoggingInterceptor.Level.BODY);
		logger.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logger);
		OkHttpClient client = clientBuilder.build();

		// Request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Method
		requestBuilder.method( "GET", requestBody);
		
		// Headers (accepted response format, API revision)
		requestBuilder.header("accept", modelSettings.getResponseType());
		// The revision setting is sent verbatim as the revision header, and accept always carries
		// the fixed media type from getResponseType().
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		
		// execute() blocks on the network, and an IOException from a failed connection propagates
		// and fails the node.
		Response httpResponse = call.execute();
		
		// For a non-2xx status, the body text is appended to the message when non-empty. For
		// example, a 404 with body "x" gives "Encountered HTTP status 404: x".
		if(!httpResponse.isSuccessful()) {
			String msg = "Encountered HTTP status " + httpResponse.code();
			final String additionalDetail = httpResponse.body().string();
			if(additionalDetail != null && !additionalDetail.isEmpty())
				msg += ": " + additionalDetail;
			throw new IOException(msg);
		}
			
		final var mapper = modelSettings.getResponseMapper();
		// The mapper and response type are the same ones configure used, so the produced table
		// fits the spec announced there.
		final var mappedData = mapper.getTable(exec, httpResponse, modelSettings.getResponseType());
		
		if (getNrInPorts() == 0)
			return new PortObject[] { mappedData };
		else
			return new PortObject[] { mappedData, inData[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFormForFormVersionNodeSettings modelSettings) throws InvalidSettingsException {

		// Missing required values fail here at configure time rather than during a request.
		modelSettings.validateSettings();
		
		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		
		if (getNrInPorts() == 0)
			return new PortObjectSpec[] { spec };
		else
			return new PortObjectSpec[] { spec, inSpecs[0] };
	}	
}
