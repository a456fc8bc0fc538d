package com.bratavan.nodes.klaviyo.operation.gettaggroupidfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Defines the node for the GET request that returns the tag group of one tag. The configuration
 * port passes through unchanged to the second output so nodes can be chained. The table output
 * depends on the Result Format parameter. The icon path is relative, so moving this class to
 * another package depth changes which file it points to.
 */
@SuppressWarnings("restriction")
public final class GetTagGroupIdForTagNodeFactory extends DefaultNodeFactory {

	/**
	 * The node instance is fully declaratively defined by chaining together
	 * builder methods (one call per line for readability) to configure the
	 * individual parts of the node. Look at the {@link DefaultNode} builder
	 * class for methods of interest (such as new configurable ports and views).
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Tag Group Id for Tag")
			.icon("../../node.png")
			.shortDescription("Get Tag Group ID for Tag")
			.fullDescription(
                    """
                            			<p>Returns the id of the tag group related to the given tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>tags:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_group_id_for_tag.json">OpenAPI Spec</a></p>
                            """)
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", """
					Configuration data (this is the same as the input port; it is provided as passthrough for \
					sequentially chaining nodes to declutter your workflow connections).\
					""", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(GetTagGroupIdForTagNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_tag_group_id_for_tag", "GET /api/tags/{id}/relationships/tag-group");

	/**
	 * Every instance is built from the same static NODE definition.
	 */
	public GetTagGroupIdForTagNodeFactory() {
		super(NODE);
	}
}
