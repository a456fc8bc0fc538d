/*
 * Sends a PUT request that unlinks sub-accounts from a corporate group and turns the reply into a
 * data table. configure checks the stored settings and predicts the output specs. execute builds
 * the URL from the server address in the incoming configuration plus the encoded group id, sends
 * the JSON body and fails on any non-2xx status. It then hands the response to the chosen mapper.
 * The incoming configuration object is passed through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporategroupunlinkgroupidsubaccounts;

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

/**
 * Node model for the PUT /corporate/group/unlink/{groupId}/subAccounts operation.
 */
class PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel extends NodeModel {

  /** The {@link NodeLogger} instance. */
  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel.class);

  /**
   * Read by execute and configure; filled only through loadValidatedSettingsFrom.
   */
  private final PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings nodeSettings = new PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings();

  protected PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
    super(inPortTypes, outPortTypes);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec)
      throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port the built-in default configuration supplies the server URL and
    // interceptors; otherwise the spec of the configuration object at port 0 supplies them.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/corporate/group/unlink/{groupId}/subAccounts";

    // The group id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
    // String.valueOf would turn a null id into the text null, but configure rejects a null or
    // empty id first.
    path = path.replace("{groupId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.groupId())));

    // HttpUrl.parse returns null when the server URL plus path is not a valid http or https URL,
    // and newBuilder then throws NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    HttpUrl url = urlBuilder.build();
    RequestBody requestBody = RequestBody.create(new byte[0], null);

    // The body text is sent as given, labelled application/json; it was checked against the schema
    // when the settings were validated.
    requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The configuration adds its own interceptors to the builder before the logging interceptor is
    // attached.
    configPortObjectSpec.addInterceptors(clientBuilder);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> LOGGER.debug(message));
    // BODY level writes request and response headers and bodies to the debug log; redacting
    // api-key keeps that header's value out of the log.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("api-key");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody);

    Request request = requestBuilder.build();

    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // Any status outside 200–299 becomes an IOException whose message carries the code and, when
    // non-empty, the response body, e.g. "Encountered HTTP status 404: " followed by the body
    // text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }

    // The same response type string goes to getTable here and to getSpec in configure, so the
    // built table matches the predicted spec.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObject[] {
        responseTable,
      };
    } else {
      return new PortObject[] {
        responseTable,
        inObjects[0],
      };
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    try {
      // Any validation failure is replaced by one generic message, so the specific reason only
      // shows when saving from the dialog.
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }

    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] {
        responseSpec,
      };
    } else {
      // Mirrors the output of execute: response table spec first, then the incoming configuration
      // spec unchanged.
      return new PortObjectSpec[] {
        responseSpec,
        inSpecs[0],
      };
    }
  }

  /**
   * Nothing beyond the settings is kept, so there is nothing to load or save here.
   */
  @Override
  protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    // No validation needed when NodeDialogPane#saveSettingsTo(NodeSettingsWO settings) already
    // ensures that settings are valid.
  }

  @Override
  protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
  }

  private String getResponseType() {
    return "";
  }

}
