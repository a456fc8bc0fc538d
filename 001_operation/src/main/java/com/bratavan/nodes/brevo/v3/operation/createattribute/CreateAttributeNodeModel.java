/*
 * Sends a POST request that creates a contact attribute, then turns the reply into a table.
 * execute takes the server URL and client interceptors from the incoming config spec and places
 * the URL-encoded category and name into the path. It then posts the JSON body and hands a
 * successful response to the selected response mapper. configure validates the settings and
 * derives the output spec from the same mapper, so the declared and produced tables agree. Both
 * methods pass the input config through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createattribute;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class CreateAttributeNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateAttributeNodeModel.class);

  private final CreateAttributeNodeSettings nodeSettings = new CreateAttributeNodeSettings();

  protected CreateAttributeNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port a default config spec supplies the URL and interceptors; otherwise the
    // connected port's spec is used.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    var serverUrl = configPortObjectSpec.getUrl();
    var path = "/contacts/attributes/{attributeCategory}/{attributeName}";
    // String.valueOf turns a null value into the text "null" instead of throwing. configure
    // normally rejects a null name before execute runs.
    path = path.replace("{attributeCategory}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeCategory())));
    path = path.replace("{attributeName}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.attributeName())));
    // HttpUrl.parse returns null when the combined text is not a valid http or https URL, and
    // newBuilder then throws a NullPointerException.
    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    final var url = urlBuilder.build();
    var requestBody = RequestBody.create(new byte[]{}, null);
    // The body is sent as stored, with a JSON content type. configure has already checked it
    // against the body schema.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
    var clientBuilder = new OkHttpClient().newBuilder();
    // The config's interceptors are added first. Application interceptors run before network
    // interceptors, and network interceptors run in the order added, so the logging interceptor
    // sees the request after they change it.
    configPortObjectSpec.addInterceptors(clientBuilder);
    var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
    // BODY level writes full request and response bodies to the debug log; only the api-key header
    // value is masked.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    final var client = clientBuilder.build();
    var requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("POST", requestBody);
    final var request = requestBuilder.build();
    final var call = client.newCall(request);
    exec.setProgress("Receiving response");
    var response = call.execute();
    // isSuccessful covers status codes 200 to 299. Any other code fails the node, with the
    // response text appended when it is not empty.
    if (!response.isSuccessful()) {
      var message = "Encountered HTTP status " + response.code();
      var bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    // The returned array must line up with the factory's output ports: table first, then the
    // unchanged input config.
    if (getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    return new PortObject[]{responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      // The specific reason is replaced by one generic hint, so an unconfigured node shows a
      // uniform message; the dialog still reports the exact field.
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // Uses the same mapper and response type as execute, so the declared spec matches the table
    // that is produced.
    var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    // Loads without validating. Absent keys take the holder's defaults.
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {

  }

  /**
   * Always returns an empty string, which is passed to the mapper in both configure and execute.
   */
  private String getResponseType() {
    var responseType = "";

    return responseType;
  }

}
