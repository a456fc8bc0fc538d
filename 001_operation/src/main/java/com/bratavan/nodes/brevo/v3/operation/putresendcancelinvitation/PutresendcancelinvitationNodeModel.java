/*
 * Sends one PUT request whose path holds the chosen action and an email, and turns the reply into
 * a table. configure checks the values in nodeSettings and asks the chosen response mapper for the
 * output spec. execute takes the server URL and interceptors from the incoming configuration spec,
 * sends the call through OkHttp and hands a successful response to the same mapper. Both methods
 * read the values that loadValidatedSettingsFrom last loaded.
 */
package com.bratavan.nodes.brevo.v3.operation.putresendcancelinvitation;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class PutresendcancelinvitationNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(PutresendcancelinvitationNodeModel.class);
	
	private final PutresendcancelinvitationNodeSettings nodeSettings = new PutresendcancelinvitationNodeSettings();
	
	protected PutresendcancelinvitationNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in default configuration spec supplies the URL and
		// interceptors; otherwise the spec of the first input object is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/organization/user/invitation/{action}/{email}";
		// Each value goes through Utils.encodeUrlPathComponent before it replaces its placeholder,
		// and String.valueOf turns a null into the text "null". For example, with action cancel
		// the path becomes /organization/user/invitation/cancel/ followed by the encoded email.
		path = path.replace("{action}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.action())));
		path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse((serverUrl + path)).newBuilder();
		HttpUrl url = urlBuilder.build();
		// OkHttp requires a body for PUT, so an empty byte array with no media type is sent.
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration spec's interceptors are added first. The logging interceptor at BODY
		// level then writes request and response lines, headers and bodies to the debug log.
		configPortObjectSpec.addInterceptors(clientBuilder);
		clientBuilder
			.addNetworkInterceptor(
				new HttpLoggingInterceptor(
					new HttpLoggingInterceptor.Logger() {
						@Override
						public void log(String message) {
							LOGGER.debug(message);
						}
					})
				.setLevel(HttpLoggingInterceptor.Level.BODY));
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the code and,
		// when it is non-empty, the body text. For example, a 404 with an empty body gives
		// "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper picked by the result format setting builds the table from the response, given
		// the same JSON type that was sent in the accept header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}
	
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by one generic message, so the field-specific
			// text from validateSettings is not shown.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// change the message
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}
	
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}
	
	/**
	 * Incoming settings are not checked here; they are only checked when configure calls
	 * nodeSettings.validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}
	
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}
	
	@Override
	protected void reset() {
	}

    private String getResponseType() {
        return "application/json";
    }
}
