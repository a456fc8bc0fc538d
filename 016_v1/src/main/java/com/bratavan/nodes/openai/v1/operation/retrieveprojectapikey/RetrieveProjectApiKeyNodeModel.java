/*
 * Performs a single GET for one project API key and turns the reply into a table. The server URL
 * and extra interceptors come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. The two ids are URL-encoded into
 * the path template, and the request is sent with JSON accept. The response is mapped through the
 * mapper picked by the result-format setting. With an input port, the config object is passed
 * through as a second output, and configure produces the matching spec layout.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectapikey;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class RetrieveProjectApiKeyNodeModel extends NodeModel {

  private final static NodeLogger LOGGER = NodeLogger.getLogger(RetrieveProjectApiKeyNodeModel.class);

  private final RetrieveProjectApiKeyNodeSettings nodeSettings= new RetrieveProjectApiKeyNodeSettings();

  protected RetrieveProjectApiKeyNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }


  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

    ConfigPortObjectSpec configPortObjectSpec;
    if (getNrInPorts() == 0) {
    	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	}
    else {
    	configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
    	}
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/organization/projects/{project_id}/api_keys/{key_id}";

    // Each placeholder is replaced by the id run through Utils.encodeUrlPathComponent. For ids p1
    // and k1, if the encoder leaves them as they are, this gives
    // /organization/projects/p1/api_keys/k1, which is appended to serverUrl.
    path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
    path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));

    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();

    // The body stays null because OkHttp rejects a request body on GET.
    RequestBody requestBody = null;
    
    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);

    // Logging at BODY level writes headers and bodies of both request and response to the debug
    // log.
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    // As a network interceptor it runs after the application interceptors, so it logs the request
    // as it is actually sent.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    final OkHttpClient client = clientBuilder.build();

    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    
    requestBuilder.header("accept", getResponseType());
    
    final Request request = requestBuilder.build();
    final Call call = client.newCall(request);

    exec.setProgress("Receiving response");
    final Response response = call.execute();

    // isSuccessful covers codes 200 to 299. For other codes the body is read into the message, for
    // example "Encountered HTTP status 404: {...}".
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      final var bodyString = response.body().string();
      if(bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The response type passed here is the same one sent in the accept header, so the mapper
    // parses what was requested.
    final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
      .getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
    	return new PortObject[]{responseTable};
    	}

    return new PortObject[]{responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation message is replaced by one generic message, so the user is told to open the
    // dialog rather than which field failed.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec comes from the selected mapper before execution, so it must agree with the
    // table that execute builds later.
    final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
      .getSpec(getResponseType());

    if (getNrInPorts() == 0) {
    	return new PortObjectSpec[]{responseSpec};
    	}

    // Passing inSpecs[0] through mirrors execute returning inObjects[0] as the second port.
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // No internals to load
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // No internals to save
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * No checks are made here, so loadValidatedSettingsFrom accepts any stored values. Missing
   * fields surface later when configure calls validateSettings.
   */
  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
   // nothing to do
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // nothing to reset
  }

  /**
   * Used both for the accept header and for the mapper's table and spec.
   */
  private String getResponseType() {
    return "application/json";
  }

}
