/*
 * Runs the states-list request: builds a GET URL from the configured server address plus the
 * enabled query options, sends it with OkHttp, and turns the response into a table through the
 * mapper chosen in the settings. The server address and extra interceptors come from a
 * ConfigPortObjectSpec. That is the first input's spec, or ConfigPortObjectSpec.DEFAULT when the
 * node has no inputs. configure and execute return the same port layout: the response table,
 * followed by the unchanged input object when there is one.
 */
package com.bratavan.nodes.openlegaldata.de.operation.stateslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class StatesListNodeModel extends NodeModel {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(StatesListNodeModel.class);

  private final StatesListNodeSettings nodeSettings = new StatesListNodeSettings();

  protected StatesListNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    if(getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }

    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/states/";
    // Each option becomes a query parameter only when its checkbox is on. For example, country id
    // 3 and limit 10 enabled with offset off gives .../states/?country_id=3&limit=10.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    if (nodeSettings.countryIdEnabled()) {
      urlBuilder.addQueryParameter("country_id", String.valueOf(nodeSettings.countryId()));
    }
    if (nodeSettings.limitEnabled()) {
      urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
    }
    if (nodeSettings.offsetEnabled()) {
      urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
    }
    HttpUrl url = urlBuilder.build();
    RequestBody requestBody = null;

    // The config spec's interceptors are added first. A network-level logger then writes full
    // request and response bodies to the debug log, with the Authorization header value redacted.
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header asks for the selected media type, and the same string is passed to the
    // mapper when the table is built.
    requestBuilder.header("accept", getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any status outside 200–299 fails the node with an IOException that carries the code and,
    // when there is one, the response body text.
    if(!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        String bodyString = response.body().string();
        if(bodyString != null && !bodyString.isEmpty()) {
          message += ": " + bodyString;
        }
        throw new IOException(message);
    }

    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if(getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    // With an input present, its config object is passed through unchanged as the second output.
    return new PortObject[] { responseTable, inObjects[0] };
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced by a generic message asking the user to configure the
    // node.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    // The output spec depends only on the selected mapper and response type, so it is known before
    // execution.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if(getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {}

  private String getResponseType() {
    return nodeSettings.responseType();
  }
}
