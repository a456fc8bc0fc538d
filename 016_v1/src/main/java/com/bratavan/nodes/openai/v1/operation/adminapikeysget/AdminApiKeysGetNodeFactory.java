/*
 * Declares a KNIME node that fetches one organization admin API key with GET
 * /organization/admin_api_keys/{key_id}. The node takes a configuration port in, emits a result
 * table and passes the configuration port through unchanged for chaining. Settings come from
 * AdminApiKeysGetNodeParameters, and both configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysget;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class AdminApiKeysGetNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The {key_id}
	 * placeholder in the path corresponds to the key_id path parameter that the parameters class
	 * supplies.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		    .name("Admin Api Keys Get") //
		    .icon("../../node.png") //
		    .shortDescription("Retrieve admin API key") //
		    .fullDescription("Retrieve a single organization API key\n") //
		    .ports(ports -> ports //
		        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
		        .addOutputTable("Result",
		            "Result of the request depending on the selected <b>Result Format</b>.") //
		        .addOutputPort("Configuration Output",
		            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
		            ConfigPortObject.TYPE) //
		    ) //
		    .model(model -> model //
		        .parametersClass(AdminApiKeysGetNodeParameters.class) //
		        .configure(HttpRequestNodeModel::configure) //
		        .execute(HttpRequestNodeModel.buildExecute("GET",
		            "/organization/admin_api_keys/{key_id}")))
		    .nodeType(NodeFactory.NodeType.Other) //
		    .keywords("admin-api-keys-get", "GET /organization/admin_api_keys/{key_id}");
	
	public AdminApiKeysGetNodeFactory() {
	    super(NODE);
	}

}
