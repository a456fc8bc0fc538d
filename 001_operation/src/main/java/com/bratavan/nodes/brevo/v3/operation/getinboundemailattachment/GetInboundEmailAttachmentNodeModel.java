/*
 * Executes one HTTP GET against the inbound attachments endpoint and turns the response into a
 * KNIME table. configure validates the settings and derives the output spec from the response
 * mapper without any network access. execute builds the URL from the config port's server URL and
 * the encoded download token, then sends the request through an OkHttp client. That client carries
 * the config port's interceptors plus a debug logger. The same settings object is filled by
 * loadValidatedSettingsFrom and read by configure and execute.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailattachment;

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

/**
 * This is the model implementation of Getinboundemailattachment.
 * Get the content of an attachment from an inbound email. 
 *
 */
class GetInboundEmailAttachmentNodeModel extends NodeModel {

    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected GetInboundEmailAttachmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetInboundEmailAttachmentNodeModel.class);

    private final GetInboundEmailAttachmentNodeSettings nodeSettings;

    {
	nodeSettings = new GetInboundEmailAttachmentNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
	// When an input port exists, its spec supplies the server URL and interceptors.
	// ConfigPortObjectSpec.DEFAULT is used only when there are no input ports.
	ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
		: (ConfigPortObjectSpec) inObjects[0].getSpec();

	String serverUrl = configPortObjectSpec.getUrl();
	String path = "/inbound/attachments/{downloadToken}";
	// The token is encoded as a path segment before substitution, so characters such as '/' in it
	// cannot change the request path.
	path = path.replace("{downloadToken}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.downloadToken())));

	HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
	HttpUrl url = urlBuilder.build();

	// A GET carries no body, so null is passed to requestBuilder.method.
	RequestBody requestBody = null;
	
	OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
	// The config port's interceptors are added before the logging interceptor is built.
	configPortObjectSpec.addInterceptors(clientBuilder);
	// This interceptor is added as a network interceptor at BODY level. It logs full request and
	// response headers and bodies at debug level, with the api-key header value redacted.
	HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	loggingInterceptor.redactHeader("api-key");
	clientBuilder.addNetworkInterceptor(loggingInterceptor);

	OkHttpClient client = clientBuilder.build();

	Request.Builder requestBuilder = new Request.Builder();
	requestBuilder.url(url);

	exec.setProgress("Sending request");
	
	String method = "GET";
	requestBuilder.method(method, requestBody);
	// The Accept header and the mapper both use getResponseType, so the format requested and the
	// format parsed always agree.
	requestBuilder.header("accept", getResponseType());

	
	Request request = requestBuilder.build();
	Call call = client.newCall(request);
	exec.setProgress("Receiving response");
	Response response = call.execute();
	// Any non-2xx status fails the node. The response body text, when non-empty, is appended to
	// the message, for example "Encountered HTTP status 404: {...}".
	if (!response.isSuccessful()) {
		String message = "Encountered HTTP status " + response.code();
		String bodyString = response.body().string();
		if (bodyString != null && ! bodyString.isEmpty()) {
			message += ": " + bodyString;
		}
		throw new IOException(message);
	}

	// The mapper reads the body and the configured headers into a table, using the same content
	// type that configure passed to getSpec.
	BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
	if (getNrInPorts() == 0) {
		return new PortObject[] { responseTable };
	} else {
		// The input config object is forwarded unchanged, so downstream nodes can reuse the same
		// connection.
		return new PortObject[] { responseTable, inObjects[0] };
	}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
			// The specific message, such as a missing token, is replaced with a generic prompt to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	// The spec comes from the mapper alone, so it is known before execution.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }
    
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks run here. Validation happens in configure and in the dialog's save.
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

	/**
	 * Attachment content is requested and mapped as raw bytes of type application/octet-stream.
	 */
	private String getResponseType() {
		return "application/octet-stream";
	}
    
}
