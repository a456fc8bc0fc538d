/*
 * Registers the node that fetches the draft schema of one object type, setting its ports,
 * description and model in one declarative builder. The model takes its settings from
 * GetDraftSchemaForObjectTypeNodeParameters and hands both configure and execute to the shared
 * HttpRequestNodeModel. Building the request is therefore left to the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getdraftschemaforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetDraftSchemaForObjectTypeNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once for the class. The configuration output repeats the input port, so several such
	 * nodes can be chained on one configuration connection while the result table goes out
	 * separately.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Draft Schema for Object Type")
			.icon("../../node.png")
			.shortDescription("Get Draft Schema for Object Type")
			.fullDescription("""
			\t\t\t<p>Get draft schema for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>custom-objects:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_draft_schema_for_object_type.json">OpenAPI Spec</a></p>
			""")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(GetDraftSchemaForObjectTypeNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_draft_schema_for_object_type", "GET /api/object-types/{id}/draft-schema");

	/**
	 * Passes the shared node definition to the framework base class.
	 */
	public GetDraftSchemaForObjectTypeNodeFactory() {
		super(NODE);
	}

}
