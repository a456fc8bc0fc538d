/*
 * Registers the node that looks up the tag group a given tag belongs to. The descriptor is built
 * once and handed to the framework through the constructor. It binds the settings class to the
 * shared HTTP request model, which performs both configure and execute. Configuration data enters
 * on the input port and is passed through unchanged on the second output for chaining, while the
 * response fills the result table.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

//@formatter:off
public final class GetTagGroupForTagNodeFactory extends DefaultNodeFactory {
    /**
     * Created once at class load and reused by every factory instance. The keywords let a search
     * find the node by operation identifier or by method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Tag Group for Tag")
            .icon("../../node.png")
            .shortDescription("Get Tag Group for Tag")
            .fullDescription("""
                			<p>Returns the tag group resource for a given tag ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>tags:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_group_for_tag.json">OpenAPI Spec</a></p>
                """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetTagGroupForTagNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {
                    "get_tag_group_for_tag",
                    "GET /api/tags/{id}/tag-group"
            });
//@formatter:on

    public GetTagGroupForTagNodeFactory() {
        // Hands the prebuilt descriptor to the superclass; nothing else is set up per instance.
        super(NODE);
    }
}
