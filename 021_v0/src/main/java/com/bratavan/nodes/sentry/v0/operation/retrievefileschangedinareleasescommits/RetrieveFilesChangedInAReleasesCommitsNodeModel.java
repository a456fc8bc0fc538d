/*
 * Fetches, with one HTTP GET, the files changed in a release's commits, for the organization and
 * version held in the node settings. The request goes to the server URL taken from the incoming
 * configuration. configure validates the settings and derives the output table spec from the
 * chosen response mapper. execute builds the path, sets up a client with the configuration's
 * interceptors and debug logging, sends the request synchronously, and fails on a non-success
 * status. Otherwise the same mapper converts the response into the output table. The settings
 * object is filled by loadValidatedSettingsFrom and shared by configure and execute.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievefileschangedinareleasescommits;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of RetrieveFilesChangedInAReleasesCommitsNode.
 *
 */
class RetrieveFilesChangedInAReleasesCommitsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveFilesChangedInAReleasesCommitsNodeModel.class);

    private final RetrieveFilesChangedInAReleasesCommitsNodeSettings nodeSettings;

    /**
      * Constructor for the node model.
     */
    protected RetrieveFilesChangedInAReleasesCommitsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new RetrieveFilesChangedInAReleasesCommitsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        // With an input port, the spec of the incoming configuration object supplies the URL and
        // interceptors; without one, ConfigPortObjectSpec.DEFAULT is used.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();

		// get base path
		String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/commitfiles/";


		// Placeholders are filled with values passed through Utils.encodeUrlPathComponent. For
		// example, "acme" and "1.0", if left unchanged by the encoder, give
		// /api/0/organizations/acme/releases/1.0/commitfiles/. String.valueOf would turn null into
		// "null", but configure has already rejected null.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

		// create HTTP request
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
		// The configuration registers its own interceptors on the builder before the logging
		// interceptor is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level. As a network interceptor it also
		// sees headers added by earlier interceptors, so Authorization is redacted to keep
		// credentials out of the log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a body on GET, so the body passed here must stay null.
		requestBuilder.method("GET", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; a connection failure surfaces as an IOException that
		// fails the node.
		final Response response = call.execute();

		// Any non-2xx status fails the node. The message carries the code and any body text, for
		// example "Encountered HTTP status 404: " followed by the server's reply.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
            final String text = response.body().string();
			if (text != null && !text.isEmpty()) {
				message += ": " + text;
			}
			throw new IOException(message);
		}
		



        // The mapper is selected by the stored identifier, the same one configure used, so the
        // table matches the announced spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // Output order matches configure: the response table first, then the input configuration
        // object unchanged.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        final DataTableSpec responseSpec;
        try {
            // The specific message naming the missing field is replaced by a generic prompt to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Built from the same mapper and response type as the execute result, so downstream nodes
        // see a consistent spec before execution.
        responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir,
	        final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
	        throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
	        throws InvalidSettingsException {
		// validateSettings accepts anything, so incomplete values are loaded here and only
		// rejected later by configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

    /**
     * The same value is handed to both getSpec and getTable, keeping the configure-time and
     * execute-time output aligned.
     */
    private String getResponseType() {
        return "";
    }
}
