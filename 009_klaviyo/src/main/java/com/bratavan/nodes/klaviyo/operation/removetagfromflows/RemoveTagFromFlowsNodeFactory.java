/*
 * Registers the node that removes a tag's association with flows. It describes the node once in a
 * static DefaultNode and hands that description to the framework through the constructor. The node
 * takes a configuration port, emits a result table, and passes the configuration through unchanged
 * so nodes can be chained. Its configure and execute steps are the shared HttpRequestNodeModel
 * methods, which are wired to RemoveTagFromFlowsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromflows;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class RemoveTagFromFlowsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance of this factory. The parameters
     * class named in the model section is what ties this node to its DELETE request, and the
     * keywords let users find the node by operation id or by method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Remove Tag From Flows")
                .icon("../../node.png")
			.shortDescription("Remove Tag from Flows")
			.fullDescription("""
			\t\t\t<p>Remove a tag's association with one or more flows.</p>
			<p>Use the request body to pass in the ID(s) of the flows(s) whose association with the tag
			will be removed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>flows:write</tt>
			<tt>tags:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/remove_tag_from_flows.json">OpenAPI Spec</a></p>
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort(
                    "Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable(
                    "Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort(
                    "Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(RemoveTagFromFlowsNodeParameters.class)
		        .configure(HttpRequestNodeModel::configure)
		        .execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{"remove_tag_from_flows", "DELETE /api/tags/{id}/relationships/flows"});

    public RemoveTagFromFlowsNodeFactory() {
        super(NODE);
    }

}
