/*
 * Declares a KNIME node that sends a PATCH request to update a single profile by its id. The
 * static NODE descriptor sets the name, the user-facing description, one configuration input, a
 * result table and a passthrough configuration output. It hands configure and execute to
 * HttpRequestNodeModel, which takes its request settings from UpdateProfileNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.updateprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateProfileNodeFactory extends DefaultNodeFactory {

  /**
   * Created once when the class loads and reused by every factory instance. The description string
   * shown to users holds the payload-size and rate-limit notes. The keywords let a node search
   * find it by operation id or by method and path.
   */
  private static final DefaultNode NODE = DefaultNode.create()
          .name("Update Profile")
          .icon("../../node.png")
          .shortDescription("Update Profile")
          .fullDescription("""
			\t\t\t<p>Update the profile with the given profile ID.</p>
			<p>Use the <tt>additional-fields</tt> parameter to include subscriptions and predictive analytics data in your response.</p>
			<p>Note that setting a field to <tt>null</tt> will clear out the field, whereas not including a field in your request will leave it unchanged.</p>
			<p>The maximum allowed payload size is 100KB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>profiles:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_profile.json">OpenAPI Spec</a></p>
			""")
          .sinceVersion(5, 9, 0)
          .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                  .addOutputTable(
                          "Result",
                          "Result of the request depending on the selected <b>Result Format</b>."
                  )
                  .addOutputPort(
                          "Configuration Output",
                          "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE
                  )
          )
          .model(model -> model.parametersClass(UpdateProfileNodeParameters.class)
                  .configure(HttpRequestNodeModel::configure)
                  .execute(HttpRequestNodeModel::execute)
          )
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("update_profile", "PATCH /api/profiles/{id}"
          );

  /**
   * Silences the deprecation warnings raised by this constructor's call into DefaultNodeFactory.
   */
  @SuppressWarnings("deprecation")
  public UpdateProfileNodeFactory() {
    // Hands the shared descriptor to the superclass, so every instance yields the same node
    // definition.
    super(NODE);
  }

}
