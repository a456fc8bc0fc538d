/*
 * Registers a node that deletes one push token by its ID with a single DELETE call. A static
 * DefaultNode holds the whole description. DeletePushTokenNodeParameters supplies the settings,
 * and configure and execute both go to the shared static methods of HttpRequestNodeModel, so no
 * request logic lives here.
 */
package com.bratavan.nodes.klaviyo.operation.deletepushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * No methods are overridden; the node is defined entirely by the description handed to the
 * superclass.
 */
@SuppressWarnings("restriction")
public final class DeletePushTokenNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Built once at class load and reused by every instance. Besides the result table, the outputs
	 * repeat the configuration port so nodes can be chained. The keywords list the operation id
	 * and the method plus path for search.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	                                                   .name("Delete Push Token")
			                                           .icon("../../node.png")
			                                           .shortDescription("Delete Push Token")
			                                           .fullDescription("""
			                                                            \t\t\t<p>Delete a specific push token based on its ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			                                                            <p><b>Scopes:</b>
			                                                            <tt>push-tokens:write</tt></p>
			                                                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_push_token.json">OpenAPI Spec</a></p>
			                                                            """)
			                                           .sinceVersion(5, 9, 0)
			                                           .ports(ports -> ports.addInputPort("Configuration Input",
			                                                                              "Configuration data.",
			                                                                              ConfigPortObject.TYPE)
			                                                                .addOutputTable("Result",
			                                                                                "Result of the request depending on the selected <b>Result Format</b>.")
			                                                                .addOutputPort("Configuration Output",
			                                                                               "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
			                                                                               ConfigPortObject.TYPE))
			                                           .model(model -> model.parametersClass(DeletePushTokenNodeParameters.class)
			                                                                .configure(HttpRequestNodeModel::configure)
			                                                                .execute(HttpRequestNodeModel::execute))
			                                           .nodeType(NodeType.Other)
			                                           .keywords("delete_push_token",
			                                        		   "DELETE /api/push-tokens/{id}");
			                                          
	
	/**
	 * Only forwards the shared NODE, so any instance describes the identical node.
	 */
	public DeletePushTokenNodeFactory() {
		super(NODE);
	}

}
