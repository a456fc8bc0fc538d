/*
 * Defines, once, the node that deletes a tag group through a remote HTTP API, and hands that
 * definition to the node framework. The definition takes one configuration input, emits a result
 * table, and passes the configuration through unchanged so nodes can be chained. It binds
 * DeleteTagGroupNodeParameters as the settings class and sends configure and execute to the shared
 * HttpRequestNodeModel methods. So this node carries no request logic of its own: the method,
 * path, parameters and response mapping all come from the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.deletetaggroup;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteTagGroupNodeFactory extends DefaultNodeFactory {

    /**
     * Built a single time when the class loads and shared by every factory instance; the keywords
     * repeat the operation id and the method plus path so searches for either find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Delete Tag Group")
            .icon("../../node.png")
            .shortDescription("Delete Tag Group")
            .fullDescription("""
        			<p>Delete the tag group with the given tag group ID.</p>
        <p>Any tags inside that tag group, and any associations between those tags and other resources, will also be removed. The default tag group cannot be deleted.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
        <p><b>Scopes:</b>
        <tt>tags:read</tt>
        <tt>tags:write</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_tag_group.json">OpenAPI Spec</a></p>
        		""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(DeleteTagGroupNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete_tag_group", "DELETE /api/tag-groups/{id}");

    /**
     * Only hands the shared NODE definition to the base class; the factory holds no per-instance
     * state.
     */
    public DeleteTagGroupNodeFactory() {
        super(NODE);
    }
}
