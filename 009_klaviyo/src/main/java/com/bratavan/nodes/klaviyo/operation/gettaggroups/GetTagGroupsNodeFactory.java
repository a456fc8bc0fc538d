/*
 * Registers the node that lists an account's tag groups, declaring its name, description, ports
 * and keywords in one static DefaultNode built by chained calls. The node takes a configuration
 * port in, emits a result table and, as the port description says, passes the configuration on
 * through a second output so that nodes can be chained. Settings come from
 * GetTagGroupsNodeParameters, and configure and execute are delegated to HttpRequestNodeModel, so
 * this class holds no request logic itself.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroups;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Holds no behaviour of its own. Everything is set on NODE, which is built once when the class
 * loads and shared by every factory instance.
 */
@SuppressWarnings("restriction")
public final class GetTagGroupsNodeFactory extends DefaultNodeFactory {

	/**
	 * The node instance is fully declaratively defined by chaining together
	 * builder methods (one call per line for readability) to configure the
	 * individual parts of the node. Look at the {@link DefaultNode} builder
	 * class for methods of interest (such as new configurable ports and views).
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Tag Groups")
			.icon("../../node.png")
			.shortDescription("Get Tag Groups")
			.fullDescription(
                    """
                            			<p>List all tag groups in an account. Every account has one default tag group.</p>
                            <p>Tag groups can be filtered by <tt>name</tt>, <tt>exclusive</tt>, and <tt>default</tt>, and sorted by <tt>name</tt> or <tt>id</tt> in ascending or descending order.</p>
                            <p>Returns a maximum of 25 tag groups per request, which can be paginated with
                            <a href="https://developers.klaviyo.com/en/v2022-10-17/reference/api_overview#pagination">cursor-based pagination</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>tags:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_groups.json">OpenAPI Spec</a></p>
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
					.parametersClass(GetTagGroupsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_tag_groups", "GET /api/tag-groups");

	/**
	 * KNIME creates node factories through a public no-argument constructor, and this one passes
	 * the prebuilt NODE definition to DefaultNodeFactory.
	 */
	public GetTagGroupsNodeFactory() {
		super(NODE);
	}
}
