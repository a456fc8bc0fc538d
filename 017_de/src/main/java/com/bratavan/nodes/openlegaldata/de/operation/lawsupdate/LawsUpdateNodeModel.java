/*
 * Runs the node by sending an HTTP PUT with the configured JSON body to the id-specific path under
 * the server URL, then turning the response into a table with the selected ResponseMapper. The
 * server URL and extra interceptors come from the config spec on the optional input port, or from
 * ConfigPortObjectSpec.DEFAULT when there are no input ports. With an input port, that port's
 * object is passed through as a second output, and configure returns specs in the same order.
 * Settings arrive through loadValidatedSettingsFrom and are read by configure and execute; no
 * internal state is saved between runs.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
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

class LawsUpdateNodeModel extends NodeModel {
  private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsUpdateNodeModel.class);
  private final LawsUpdateNodeSettings nodeSettings = new LawsUpdateNodeSettings();

  protected LawsUpdateNodeModel(final PortType[] inPorts,
                                    final PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
                                 final ExecutionContext exec) throws Exception {
    final ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    final String serverUrl = configPortObjectSpec.getUrl();

    String path = "/laws/{id}/";
    // The id is encoded as a path segment and appended directly to the server URL. For example, id
    // 42 gives "/laws/42/".
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    final HttpUrl url = urlBuilder.build();

    RequestBody requestBody = RequestBody.create(new byte[0], null);
    // The body is always sent as application/json, whatever accept type is chosen for the
    // response.
    requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    configPortObjectSpec.addInterceptors(clientBuilder);

    // This is added as a network interceptor after the config's interceptors, so it logs the
    // request as actually sent. Level BODY writes headers and bodies to the debug log, with the
    // Authorization header value masked.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody);

    // The same response-type string sets the accept header and is later handed to the mapper, so
    // both expect the same format.
    requestBuilder.header("accept", getResponseType());

    final Request request = requestBuilder.build();

    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    final Response response = call.execute();
    // isSuccessful covers only 2xx codes. Any other code fails the node with a message such as
    // "Encountered HTTP status 404: " followed by the response text, when there is any.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message = message + ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The mapper is resolved from the stored identifier; getResponseMapper throws if no mapper in
    // MAPPERS has that identifier.
    final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
	// The outputs have the same shape as in configure: the response table alone, or the table
	// followed by the unchanged config input.
	if (getNrInPorts() == 0) {
		return new PortObject[] {
			responseTable
		};
	}
	return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced with one generic message asking the user to configure the
    // node.
    try {
      this.nodeSettings.validateSettings();
    } catch (final InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output columns are derived from the mapper and response type alone, so downstream nodes
    // see them before execution.
    final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
    
	if (getNrInPorts() == 0) {
		return new PortObjectSpec[] {
			responseSpec
		};
	}
	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  @Override
  protected void loadInternals(final File nodeInternDir,
                               final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // nothing to do
  }

  @Override
  protected void saveInternals(final File nodeInternDir,
                               final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // nothing to do
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	  
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    this.nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // nothing to do
  }
    
  private String getResponseType() {
	  return this.nodeSettings.responseType();
  }
}
