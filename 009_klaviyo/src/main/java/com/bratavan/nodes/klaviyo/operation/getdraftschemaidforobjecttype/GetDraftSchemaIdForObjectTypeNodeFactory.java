/*
 * Registers a node that sends one GET request for the draft-schema relationship of an object type.
 * The node is described once in a static DefaultNode, and that description is handed to the
 * DefaultNodeFactory superclass. The node reads configuration data, outputs a result table and
 * passes the same configuration on unchanged. HttpRequestNodeModel does the configure and execute
 * work, using the request that GetDraftSchemaIdForObjectTypeNodeParameters builds.
 */
package com.bratavan.nodes.klaviyo.operation.getdraftschemaidforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetDraftSchemaIdForObjectTypeNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords add the
	 * operation id and the HTTP method with its path, so a search for either one finds the node.
	 */
	@SuppressWarnings("deprecation")
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Get Draft Schema Id for Object Type") //
					.icon("../../node.png") //
					.shortDescription("Get Draft Schema ID for Object Type") //
					.fullDescription("""
							\t\t\t<p>Get draft schema for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
							<p><b>Scopes:</b>
							<tt>custom-objects:read</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_draft_schema_id_for_object_type.json">OpenAPI Spec</a></p>
							""") //
					.sinceVersion(5, 9, 0) //
					.ports( //
							ports -> ports //
									.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
									.addOutputTable("Result",
											"Result of the request depending on the selected <b>Result Format</b>.") //
									.addOutputPort("Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE) //
					) //
					.model(model -> model //
							.parametersClass(GetDraftSchemaIdForObjectTypeNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute) //
					) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("get_draft_schema_id_for_object_type",
							"GET /api/object-types/{id}/relationships/draft-schema");

	/**
	 * Each instance passes the same static description to the superclass and keeps no state of its
	 * own.
	 */
	public GetDraftSchemaIdForObjectTypeNodeFactory() {
		super(NODE);
	}
}
