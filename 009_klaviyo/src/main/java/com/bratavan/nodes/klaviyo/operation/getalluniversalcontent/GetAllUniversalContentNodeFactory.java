/*
 * Declares the node that sends a GET request for all universal content in an account, as a KNIME
 * DefaultNodeFactory. A single static descriptor sets up one configuration input, a result table
 * and a configuration output that passes the input through. It hands configure and execute to the
 * shared HttpRequestNodeModel, which takes its request settings from
 * GetAllUniversalContentNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getalluniversalcontent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetAllUniversalContentNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance, so the whole fluent
	 * chain is finished before any constructor passes it to the superclass.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Get All Universal Content") //
					.icon("../../node.png") //
					.shortDescription("Get All Universal Content") //
					.fullDescription("\t\t\t<p>Get all universal content in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n" //
							+ "<p><b>Scopes:</b>\n" //
							+ "<tt>templates:read</tt></p>\n" //
							+ "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_all_universal_content.json\">OpenAPI Spec</a></p>\n") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE) //
							.addOutputTable("Result", //
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided"
											+ " as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(GetAllUniversalContentNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords(new String[]{"get_all_universal_content", "GET /api/template-universal-content"}) //
			;

	/**
	 * Only passes the prebuilt descriptor on, so each instance creates no state of its own.
	 */
	public GetAllUniversalContentNodeFactory() {
		super(NODE);
	}
}
