/*
 * Sends one GET request for the messages of a campaign and returns the response as a table. The
 * server URL and any extra interceptors come from the config port spec of the first input, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. The settings supply the path id,
 * repeated query parameters enabled by toggles, and the revision and accept headers. A non-2xx
 * status becomes an IOException; otherwise the settings' response mapper builds the table, and the
 * input spec is passed through as a second output. configure validates the settings and predicts
 * the same output specs without any network call.
 */
package com.bratavan.nodes.klaviyo.operation.getmessagesforcampaign;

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

class GetMessagesForCampaignNodeModel extends WebUINodeModel<GetMessagesForCampaignNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMessagesForCampaignNodeModel.class);

  protected GetMessagesForCampaignNodeModel(WebUINodeConfiguration configuration) {
    super(configuration, GetMessagesForCampaignNodeSettings.class);
  }

  protected GetMessagesForCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts, GetMessagesForCampaignNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetMessagesForCampaignNodeSettings modelSettings) throws Exception {
    // Path & template parameters
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port there is no config to read, so the default URL and interceptors are used,
    // and only one output is produced below.
    if (getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/campaigns/{id}/campaign-messages";
    // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder;
    // String.valueOf turns a null id into the text "null" rather than failing.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    // HttpUrl.parse returns null for a URL it cannot parse, so a malformed server URL makes
    // newBuilder throw NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    // Query parameters
    if (modelSettings.fieldsCampaignMessageEnabled) {
      // addQueryParameter appends rather than replaces, so two selected values yield the key
      // twice, as in fields[campaign-message]=a and fields[campaign-message]=b.
      Arrays.stream(modelSettings.fieldsCampaignMessage).forEach(value -> {
        urlBuilder.addQueryParameter("fields[campaign-message]", value.text);
      });
    }
    if (modelSettings.fieldsCampaignEnabled) {
      Arrays.stream(modelSettings.fieldsCampaign).forEach(value -> {
        urlBuilder.addQueryParameter("fields[campaign]", value.text);
      });
    }
    if (modelSettings.fieldsImageEnabled) {
      Arrays.stream(modelSettings.fieldsImage).forEach(value -> {
        urlBuilder.addQueryParameter("fields[image]", value.text);
      });
    }
    if (modelSettings.fieldsTemplateEnabled) {
      Arrays.stream(modelSettings.fieldsTemplate).forEach(value -> {
        urlBuilder.addQueryParameter("fields[template]", value.text);
      });
    }
    if (modelSettings.includeEnabled) {
      Arrays.stream(modelSettings.include).forEach(value -> {
        urlBuilder.addQueryParameter("include", value.text);
      });
    }
    HttpUrl url = urlBuilder.build();
    // Request body
    RequestBody requestBody = null;
    // HTTP client
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The config spec adds its interceptors before the logging interceptor is added.
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Logging
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> LOGGER.debug(msg));
    // BODY level logs request and response headers and bodies at debug level, while redactHeader
    // masks the Authorization value in those logs.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    // Registered as a network interceptor, so it logs the request as finally sent, including
    // headers set by earlier interceptors.
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    // Request builder
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    // Prepare request
    exec.setProgress("Sending request");
    // Method
    requestBuilder.method("GET", requestBody);
    // Headers
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    // Request
    Request request = requestBuilder.build();
    // Call
    Call call = client.newCall(request);
    // Get response
    exec.setProgress("Receiving response");
    // Blocking call; the node waits here until the response headers arrive or an I/O error is
    // thrown.
    Response response = call.execute();
    // isSuccessful covers status codes 200 to 299; any other status reads the whole body into the
    // exception message, for example "Encountered HTTP status 404: {...}".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if ((bodyString != null) && !bodyString.isEmpty()) {
        message += (": " + bodyString);
      }
      throw new IOException(message);
    }
    // Handle response
    BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    // The output count follows the input count: one table alone, or the table plus the unchanged
    // config port object.
    if(getNrInPorts() == 0) {
      return new PortObject[] { responseTable };
    }
    return new PortObject[] { responseTable, inObjects[0]};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetMessagesForCampaignNodeSettings modelSettings)
      throws InvalidSettingsException {
    // Validation runs before the mapper lookup, so a missing or empty result format surfaces as an
    // InvalidSettingsException rather than a failed lookup.
    modelSettings.validateSettings();
    DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if(getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0]};
  }

}
