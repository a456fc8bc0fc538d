/*
 * Declares a KNIME node that lists organization admin API keys with GET
 * /organization/admin_api_keys. It takes a configuration port in, produces a result table and
 * passes the configuration port through for chaining. Settings come from
 * AdminApiKeysListNodeParameters, and configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyslist;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class AdminApiKeysListNodeFactory extends DefaultNodeFactory {

	/**
	 * Shared by all factory instances. The path has no placeholders, so every request option
	 * arrives as a query parameter from the parameters class.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		    .name("Admin Api Keys List") //
		    .icon("../../node.png") //
		    .shortDescription("List all organization and project API keys.") //
		    .fullDescription("List organization API keys\n") //
		    .ports(ports -> ports //
		        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
		        .addOutputTable("Result",
		            "Result of the request depending on the selected <b>Result Format</b>.") //
		        .addOutputPort("Configuration Output",
		            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
		            ConfigPortObject.TYPE) //
		    ) //
		    .model(model -> model //
		        .parametersClass(AdminApiKeysListNodeParameters.class) //
		        .configure(HttpRequestNodeModel::configure) //
		        .execute(HttpRequestNodeModel.buildExecute("GET",
		            "/organization/admin_api_keys"))) //
		    .nodeType(NodeFactory.NodeType.Other) //
		    .keywords("admin-api-keys-list", "GET /organization/admin_api_keys");
	
	public AdminApiKeysListNodeFactory() {
	    super(NODE);
	}

}
